/*
 * Chooses a fill colour for each flame-graph frame string. An explicit "[Color=#RRGGBB]" prefix
 * wins first, then fixed colours for exception, SQL and LCID frames. After that come the highlight
 * mode selected by specialColor, then lock-waiting and garbage-collection frames. Anything left
 * gets a warm colour from a hash of the name or from a random number. getFrameName strips the same
 * colour prefix, so only the name is displayed.
 */
package com.sap.dbs.bo.hanaDumpAnalyzer;

import com.sap.rca.FlameGraphLibrary.ColorSchemeDefault;

import java.awt.Color;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public class ColorSchemeHana extends ColorSchemeDefault {
	public static final Color LIGHT_BLUE = new Color(130, 202, 250); 
	private boolean useHashColor;
	/**
	 * 0 selects no highlight mode; 1, 2 and 3 match workloadColor, indexHandleColor and
	 * savepointColor.
	 */
	private int specialColor = 0;
	private static int workloadColor = 1;
	private static int indexHandleColor = 2;
	private static int savepointColor = 3;
	private static final Pattern LOCK_PATTERN = Pattern.compile("waitFor\\w*Lock"); // lock waiting methods such as waitForVersionedLock 
	private Color lockWaitingColor = LIGHT_BLUE;
	private Color garbageCollectionColor = LIGHT_BLUE;
	
	public ColorSchemeHana(boolean useHashColor) {
		this.useHashColor = useHashColor;
	}
	
	public ColorSchemeHana(boolean useHashColor, int specialColor) {
		this.useHashColor = useHashColor;
		this.specialColor = specialColor;
	}
	
	public Color getColor(String frame) {
		if (frame.startsWith("[Color=#")) {
			// Reads the six hex digits after the prefix; for example, "[Color=#1A2B3C]foo" gives
			// red 26, green 43 and blue 60.
			String color = frame.substring("[Color=#".length(), "[Color=#".length() + 6);
			int r = Integer.valueOf(color.substring(0, 2),16);
			int g = Integer.valueOf(color.substring(2, 4),16);
			int b = Integer.valueOf(color.substring(4, 6),16);
			return new Color(r,g,b);
		}
		else if (frame.startsWith("Exception")) {
			//violet
			return new Color(238, 130, 238);
		}
		else if (frame.contains("exceptions [")) {
			//medium purple
			return new Color(147,112,219);			
		}
		else if (frame.contains("executing SQL")) {
			//gainsboro
			return new Color(220,220,220);			
		}
		else if (frame.contains("LCID:")) {
			//white
			return new Color(255,255,255);
		}
		
		if (specialColor == workloadColor) {
			if (frame.contains("Execution::JobWorker::run(void")) {
				return new Color(0,128,255);
			} else if (frame.contains("ptime::TcpReceiver::run(void")) {
				return new Color(0, 128, 0);
			}
		} else if (specialColor == indexHandleColor) {
			if (frame.contains("IndexHandle::acquire(")) {
				return new Color(0,128,255);
			} 
		} else if (specialColor == savepointColor) {
			if (frame.contains("SavepointLock::lockShared")) {
				return new Color(0,128,255);
			} else if (frame.contains("doSavepoint")) {
				return new Color(0, 128, 0);
			}
		}
		
		if (isLockMethod(frame)) {
			return lockWaitingColor;
		}
		if (frame.startsWith("MemoryManager::MemoryPool::collectGarbageHugeAlignment")) {
			return garbageCollectionColor;
		}
		
		double v1;
		double v2;
		double v3;
		// Hash mode gives a frame the same colour on every call, while random mode gives it a new
		// colour each time.
		if (useHashColor) {
			v1 = namehash(frame);
			v2 = namehash(reverseString(frame));
			v3 = namehash(reverseString(frame));
		} else {
			SecureRandom sr = new SecureRandom();
			v1 = sr.nextDouble();
			v2 = sr.nextDouble();
			v3 = sr.nextDouble();
		}

		// With values in [0, 1), red stays within 205..254, green within 0..229 and blue within
		// 0..54, so generated colours range from red to yellow.
		int r = 205 + (int)(50.0*v3);
		int g = 0 + (int)(230.0*v1);
		int b = 0 + (int)(55.0*v2);
		return new Color(r,g,b);
	}
	
    private boolean isLockMethod(String frame) {
    	boolean result = false;
    	// find() is used instead of matches() so the lock call can appear anywhere in the frame
    	// text, such as inside a qualified name.
    	if (frame != null && LOCK_PATTERN.matcher(frame).find()) {
    		result = true;
    	}
    	return result;
    }
	
	public String getFrameName(String frame) {
		// Strips only when text follows the fixed 15-character prefix; a bare prefix is returned
		// unchanged.
		if (frame.startsWith("[Color=#") && frame.length() > "[Color=#xxxxxx]".length()) {
			return frame.substring("[Color=#xxxxxx]".length());
		}
		
		return frame;
	}
}

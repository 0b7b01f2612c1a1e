/*
 * Supplies the source path for a frame of this debugger as its source prefix, a slash and its
 * source name, so prefix "com/x" and name "A.java" give "com/x/A.java"; any other object is
 * resolved by the standard Java participant.
 */
package com.sap.jvm.debugging.ui.source;

import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaSourceLookupParticipant;

public class SapJvmSourceLookupParticipant extends JavaSourceLookupParticipant {
	
	@Override
	public String getSourceName(Object object) throws CoreException {
		if(object instanceof IStackFrameImpl) {
			IStackFrameImpl stackFrame = (IStackFrameImpl) object;
            StringBuilder sb = new StringBuilder();
            // An empty prefix adds no slash, so a frame in the default package yields only the
            // source name, such as "A.java".
            if (stackFrame.getSapJvmFrame().getSourcePrefix().length() > 0) {
                sb.append(stackFrame.getSapJvmFrame().getSourcePrefix());
                sb.append('/');
            }
            sb.append(stackFrame.getSapJvmFrame().getSourceName());
            return sb.toString();
		}
		return super.getSourceName(object);
	}

}

/*
 * The contract a flame graph renderer queries for every frame, to get the frame's fill color and
 * the label to display.
 */
package com.sap.rca.FlameGraphLibrary;

import java.awt.Color;

/**
 * Decides the fill color of a frame in a flame graph and the name shown for it. A frame text may
 * carry markup for the scheme (for example a color prefix) that getFrameName strips.
 */
public interface ColorScheme {

	Color getColor(String frame);

	String getFrameName(String frame);
}

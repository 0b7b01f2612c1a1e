/*
 * Holds pie slices with their values and colours and computes each slice's percentage, start angle
 * and integer sweep. Adding a slice only sets the inserted flag, and the next getPiece or
 * getPieces recalculates all angles. updateValue and setStartAngle recalculate at once.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.PieGraph;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.ArrayList;

/**
 * A data set for the pie graph.
 * <p>
 * Shows the percent each part contributes to the whole data.
 */
public class PieGraphDataSet implements DataSet {

    /**
     * One pool is shared by all pie data sets; each addValue without a colour takes the next
     * colour from it.
     */
    private static final ColorPool COLORS = ColorPool.getPool();

    public static final int DEFAULT_START_ANGLE = 45;
    /**
     * Start angle in degrees for the first slice. It is kept per instance and changed by
     * setStartAngle.
     */
    private int START_ANGLE = DEFAULT_START_ANGLE;

    private String name;
    private ArrayList<PiePiece> values = new ArrayList<PiePiece>();
    /**
     * Set by every add. It makes the next getter rerun calculateAngles before returning slices.
     */
    private boolean inserted;
    private PieGraph.GraphType type = PieGraph.GraphType.Graph2D;
    private boolean fixedToolTips;

    public PieGraphDataSet() {
    }

    public int getStartAngle() {
    return START_ANGLE;
    }

    public void setStartAngle(int angle) {
    START_ANGLE = angle;

    calculateAngles();
    }

    public PieGraphDataSet(String name) {
    this.name = name;
    }

    public String getName() {
    return name;
    }

    public PieGraph.GraphType getGraphType() {
    return type;
    }

    public void set3DRepresentation() {
    type = PieGraph.GraphType.Graph3D;
    }

    public void setFixedToolTips() {
    fixedToolTips = true;
    }

    public boolean hasFixedTooltips() {
    return fixedToolTips;
    }

    public void changeName(String newName) {
    this.name = newName;
    }

    /**
     * Returns the new slice's index in the list.
     */
    public int addValue(double value, String description) {
    values.add(new PiePiece(value, description, COLORS.getNext()));

    inserted = true;

    return values.size() - 1;
    }

    public int addValue(double value, String description, Color color) {
    values.add(new PiePiece(value, description, color));

    inserted = true;

    return values.size() - 1;
    }

    public void updateValue(PiePiece piece, double newValue) {
    piece.value = newValue;

    calculateAngles();
    }

    public PiePiece getPiece(int idx) {
    if (inserted) {
        calculateAngles();
    }

    return values.get(idx);
    }

    public ArrayList<PiePiece> getPieces() {
    if (inserted) {
        calculateAngles();
    }

    return values;
    }

    public void clear() {
    values.clear();
    }

    /**
     * Sums the values, then lays the slices one after another from the start angle. For values 1,
     * 1 and 2 with a start of 45, the sum is 4, the sweeps are 90, 90 and 180, and the positions
     * are 45, 135 and 225. Each rounded sweep is the difference of truncated positions, so the
     * rounded sweeps add up to exactly 360.
     */
    private void calculateAngles() {
    if (!values.isEmpty()) {
        double angle = START_ANGLE;

        double summ = 0;

        for (PiePiece val : values) {
        summ += val.value;
        }

        PiePiece lastPiece = null;

        for (PiePiece p : values) {
        p.updateAngle(summ);

        p.piePositionAngle = angle;

        angle += p.angle;

        if (lastPiece != null) {
            lastPiece.roundedAngle = p.getPiePositionAngle() - lastPiece.getPiePositionAngle();
        }

        lastPiece = p;
        }

        // The last slice closes the circle back to the start angle, e.g. 360+45-225=180.
        lastPiece.roundedAngle = 360 + START_ANGLE - lastPiece.getPiePositionAngle();
    }

    inserted = false;
    }

    public boolean isEmpty() {
    return (values == null) || (values.size() == 0);
    }
    
    @Override
    public String toString() {
    StringBuilder builder = new StringBuilder("Pie: ");
    
    for (PiePiece p : values) {
        builder.append('\n');
        builder.append('[');
        builder.append(p.piePositionAngle);
        builder.append('/');
        builder.append(p.angle);
        builder.append(']');
        builder.append(' ');
    }
    
    return builder.toString();
    }

    /**
     * An individual piece of the pie.
     */
    public static class PiePiece {
    private double value;
    private String name;
    private Color color;
    private Color dimColor;
    private double angle;
    private int roundedAngle;
    private double percent;
    private double piePositionAngle;
    private boolean selected;

    public PiePiece(double value, String name, Color color) {
        this.value = value;
        this.name = name;
        this.color = color;

        this.dimColor = new Color(dim(color.red), dim(color.green), dim(color.blue));
    }

    /**
     * A zero sum gives every slice a zero share. Otherwise a value of 1 out of 4 gives 25 percent
     * and 90 degrees.
     */
    private void updateAngle(double summ) {
        if (summ == 0) {
        angle = 0;
        percent = 0;
        } else {
        percent = (100D / summ) * value;
        angle = (360 / summ) * value;
        }
    }
    
    /**
     * Darkens a channel by 100 and floors it at 0, e.g. 180 becomes 80 and 90 becomes 0.
     */
    private int dim(int val) {
        return (val > 100) ? val - 100 : 0;
    }

    public Color getColor() {
        return color;
    }

    public double getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public Color getDimColor() {
        return dimColor;
    }

    /**
     * Returns the integer sweep from calculateAngles, not the exact fractional angle.
     */
    public int getAngle() {
        return roundedAngle;
    }

    public double getPercent() {
        return percent;
    }

    public int getPiePositionAngle() {
        return (int) piePositionAngle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelection(boolean selection) {
        selected = selection;
    }
    }
}

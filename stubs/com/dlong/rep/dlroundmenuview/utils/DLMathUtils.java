package com.dlong.rep.dlroundmenuview.utils;

/**
 * Stand-in for the round menu library's maths helpers (the library is not served here).
 */
public class DLMathUtils {
    public static double getDistanceFromTwoSpot(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The angle of the line from the centre to the point, in degrees from 0 to 360, measured
     * clockwise from straight up: above the centre is 0, right of it 90, below it 180.
     */
    public static double getRotationBetweenLines(float centerX, float centerY, float x, float y) {
        double degrees = Math.toDegrees(Math.atan2(x - centerX, centerY - y));
        return (degrees + 360) % 360;
    }
}

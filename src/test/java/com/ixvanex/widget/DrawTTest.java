/*
 * Draws a DrawT graph 100 wide and 50 high with three samples, and checks the ends of the drawn
 * lines for a rising series and for a flat one.
 */
package com.ixvanex.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DrawTTest {

    @Test
    public void drawsTheRingFromOldestToNewestAndAFlatScale() {
        DrawT graph = new DrawT(RuntimeEnvironment.getApplication(), 100, 50, 3);
        // The newest sample, 10, is in slot 0, so slot 1 holds the oldest.
        graph.temp = new int[] {10, 0, 5};
        // point marks the newest sample, so drawing starts at slot 1 (value 0) and goes through
        // slot 2 (value 5) to slot 0 (value 10).
        graph.point = 0;
        graph.min = 0;
        graph.max = 10;
        Canvas canvas = new Canvas();
        graph.onDraw(canvas);
        ShadowCanvas.LinePaintHistoryEvent first = shadowOf(canvas).getDrawnLine(0);
        ShadowCanvas.LinePaintHistoryEvent last = shadowOf(canvas).getDrawnLine(1);
        assertEquals(0, first.startX, 0);
        // Value 0 equals min, so it lies at the bottom, y = 50, and value 5 lies halfway up, at y
        // = 25.
        assertEquals(50, first.startY, 0);
        assertEquals(25, first.stopY, 0);
        assertEquals(100, last.stopX, 0);
        // Value 10 equals max, so the line ends at the top right, x = 100, y = 0.
        assertEquals(0, last.stopY, 0);

        graph.temp = new int[] {5, 5, 5};
        graph.min = 5;
        graph.max = 5;
        Canvas flat = new Canvas();
        graph.onDraw(flat);
        // When min equals max, both segments are still drawn, and they lie along the bottom at y =
        // 50 instead of failing on a zero range.
        assertEquals(2, shadowOf(flat).getLinePaintHistoryCount());
        assertEquals(50, shadowOf(flat).getDrawnLine(1).stopY, 0);
    }
}

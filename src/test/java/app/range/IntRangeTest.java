/*
 * Pins the behaviour of IntRange and IntProgressionIterator: inclusive bounds, emptiness when
 * first exceeds last, and stepping until last is passed.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {
    @Test
    public void rangeBoundsEmptinessAndEquality() {
        IntRange range = new IntRange(2, 5);
        assertTrue(range.contains(2));
        assertTrue(range.contains(5));
        assertFalse(range.contains(6));
        assertFalse(range.isEmpty());
        assertEquals("2..5", range.toString());
        assertEquals(new IntRange(2, 5), range);
        assertEquals(new IntRange(2, 5).hashCode(), range.hashCode());
        assertNotEquals(new IntRange(2, 6), range);

        // First greater than last makes the range empty; (3,1) equals (9,0) because both are empty
        // and hashes to -1, yet toString keeps the bounds it was given.
        IntRange empty = new IntRange(3, 1);
        assertTrue(empty.isEmpty());
        assertFalse(empty.contains(2));
        assertEquals(new IntRange(9, 0), empty);
        assertEquals(-1, empty.hashCode());
        assertEquals("3..1", empty.toString());
    }

    @Test
    public void iteratorStepsFromFirstToLastThenThrows() {
        // Step 3 from 1 stops at 7, a step of -2 counts down from 5 to 1, and a positive step with
        // first above last yields nothing.
        assertEquals(List.of(1, 4, 7), drain(new IntProgressionIterator(1, 7, 3)));
        assertEquals(List.of(5, 3, 1), drain(new IntProgressionIterator(5, 1, -2)));
        assertEquals(List.of(), drain(new IntProgressionIterator(3, 1, 1)));
    }

    /**
     * Collects values while hasNext is true, then checks that one more nextInt throws
     * NoSuchElementException instead of returning a value.
     */
    private static List<Integer> drain(IntProgressionIterator iterator) {
        List<Integer> values = new ArrayList<>();
        while (iterator.hasNext()) {
            values.add(iterator.nextInt());
        }
        try {
            iterator.nextInt();
            fail("expected NoSuchElementException");
        } catch (NoSuchElementException expected) {
            // the end is reached
        }
        return values;
    }
}

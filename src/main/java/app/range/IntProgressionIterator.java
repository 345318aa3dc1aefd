/*
 * Iterates an arithmetic progression from first toward last by step, yielding primitive ints
 * through nextInt and stopping after the value equal to last.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private final int finalElement;
    private boolean hasNext;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        if (step > 0) {
            hasNext = first <= last;
        } else {
            hasNext = first >= last;
        }
        // An empty progression sets next to last with hasNext false, so its first nextInt throws.
        next = hasNext ? first : finalElement;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = next;
        // Reaching last clears hasNext, and a later call throws; first 1, last 3, step 1 yields 1,
        // 2, 3.
        if (value == finalElement) {
            if (hasNext) hasNext = false;
            else throw new NoSuchElementException();
        } else {
            next = value + step;
        }
        return value;
    }
}

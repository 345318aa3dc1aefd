/*
 * Closed integer range with step 1, offering containment, emptiness and equality based on its two
 * endpoints.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {

		public static final Companion Companion = new Companion(null);
		/**
		 * Shared empty instance: 1 is greater than 0, so isEmpty is true.
		 */
		private static final IntRange EMPTY = new IntRange(1, 0);

		public IntRange(int start, int endInclusive) {
			super(start, endInclusive, 1);
		}

		@Override
		public boolean isEmpty() {
			return getFirst() > getLast();
		}

		public boolean contains(int value) {
			return getFirst() <= value && value <= getLast();
		}
		@Override
		public boolean equals(Object other) {
			if (other instanceof IntRange) {
				// Any two empty ranges are equal whatever their endpoints, so 5..2 equals 1..0.
				if (isEmpty() && ((IntRange) other).isEmpty()) return true;
				return getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast();
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Every empty range hashes to -1 to stay consistent with equals; otherwise 2..5 hashes
			// to 31*2+5 = 67.
			return isEmpty() ? -1 : (31 * getFirst() + getLast());
		}

		@Override
		public String toString() {
			return getFirst() + ".." + getLast();
		}

		public static final class Companion {
			private Companion() {}

			public Companion(DefaultConstructorMarker marker) {
				this();
			}
		}
	}

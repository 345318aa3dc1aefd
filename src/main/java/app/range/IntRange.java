package app.range;

import app.range.a_2;
import x5.g_2;

public final class IntRange extends a_2 {

		public static final Companion Companion = new Companion(null);
		/**
		 * Any range whose start is above its end is empty. All empty ranges are equal and hash to
		 * -1, which keeps hashCode consistent with equals.
		 */
		private static final IntRange EMPTY = new IntRange(1, 0);

		public IntRange(int start, int endInclusive) {
			// The step is always 1.
			super(start, endInclusive, 1);
		}

		@Override
		public boolean isEmpty() {
			return a() > b();
		}

		public boolean contains(int value) {
			return a() <= value && value <= b();
		}
		@Override
		public boolean equals(Object other) {
			if (other instanceof IntRange) {
				if (isEmpty() && ((IntRange) other).isEmpty()) return true;
				return a() == ((IntRange) other).a() && b() == ((IntRange) other).b();
			}
			return false;
		}

		@Override
		public int hashCode() {
			return isEmpty() ? -1 : (31 * a() + b());
		}

		@Override
		public String toString() {
			// Empty ranges still print their bounds, for example "1..0".
			return a() + ".." + b();
		}

		public static final class Companion {
			private Companion() {}

			public Companion(g_2 marker) {
				this();
			}
		}
	}

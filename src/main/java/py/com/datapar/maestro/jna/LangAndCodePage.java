/*
 * Maps a pair of 16-bit values onto native memory through JNA, either at a given pointer or at an
 * offset inside a larger block. The language comes first, then the code page.
 */
package py.com.datapar.maestro.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.ArrayList;
import java.util.List;

	public final class LangAndCodePage extends Structure {

		public short wLanguage;
		public short wCodePage;

		public LangAndCodePage(Pointer mem) {
			super(mem);
		}

		public LangAndCodePage(Pointer memory, int offset) {
			useMemory(memory, offset);
		}

		@SuppressWarnings("unused")
		public static int sizeOf() {
			// Two shorts take 4 bytes, so adjacent entries in a native array sit 4 bytes apart.
			return 4;
		}

		@Override
		protected List getFieldOrder() {
			// JNA lays the fields out in this order.
			List fieldOrder = new ArrayList();
			fieldOrder.add("wLanguage");
			fieldOrder.add("wCodePage");
			return fieldOrder;
		}
	}

package fan.app.hungry.shark.free.android.util;

/**
 * The members RijndaelCipher calls, and no more: this tree ships no tables and no key, so
 * nothing here decodes. Every member throws.
 */
final class AesTables {
	static byte[] key = null;

	static void init() {
		throw new UnsupportedOperationException("no tables and no key in this tree");
	}

	final int multiply(byte a, byte b) {
		throw new UnsupportedOperationException("no tables in this tree");
	}

	final byte roundConstant(int i) {
		throw new UnsupportedOperationException("no tables in this tree");
	}

	final byte subByte(byte b) {
		throw new UnsupportedOperationException("no tables in this tree");
	}

	final byte invSubByte(byte b) {
		throw new UnsupportedOperationException("no tables in this tree");
	}
}

package fan.app.hungry.shark.free.android.util;

/**
 * The members RijndaelCipher calls, and no more: no decoder, no tables, no key. Every member
 * throws.
 */
final class AesBlock {
	private AesBlock() { }

	static void toState(byte[][] state, byte[] block) {
		throw new UnsupportedOperationException("no decoder in this tree");
	}

	static void fromState(byte[] block, byte[][] state) {
		throw new UnsupportedOperationException("no decoder in this tree");
	}
}

/*
 * Decrypts byte arrays with AES using the key held in AesTables.key, then strips the trailing
 * padding and turns the bytes into a String. The constructor expands that key once into roundKeys.
 * decrypt builds a fresh cipher per call and runs each 16-byte block through the inverse cipher,
 * reading the round keys backwards through keyOffset, which must be reset to the end of roundKeys
 * before each block. The lookup tables for substitution, round constants and field multiplication
 * live in one static AesTables instance shared by all ciphers.
 */
package fan.app.hungry.shark.free.android.util;

import java.lang.reflect.Array;

public final class RijndaelCipher {
    /**
     * Cursor into roundKeys for the next inverse AddRoundKey; it only moves down, 16 bytes per
     * call.
     */
    private int keyOffset;
    public int keyWords;
    public int rounds;
    byte[] roundKeys;
    private static AesTables tables = null;
    public final int blockWords = 4;

    public RijndaelCipher() {
        // init must run before AesTables.key is read for its length.
        AesTables.init();
        keyWords = AesTables.key.length / 4;
        // Example: a 16-byte key gives 4 words and 10 rounds, so roundKeys is 176 bytes; a 32-byte
        // key gives 8 words, 14 rounds and 240 bytes.
        rounds = keyWords + 6;
        // The shared tables are built once, and this must happen before expandKey, which needs the
        // substitution and round-constant lookups.
        if (tables == null) {
            tables = new AesTables();
        }
        roundKeys = new byte[16 * (rounds + 1)];
        expandKey(AesTables.key, roundKeys);
    }

    // Walks the expanded key backwards, one state byte at a time
    private void addRoundKeyInverse(byte[][] state) {
        // i walks columns 3 down to 0 and j walks rows 3 down to 0, so the byte at keyOffset-1
        // goes to state[3][3] and the sixteenth byte below it goes to state[0][0].
        for (int i = 3; i >= 0; i--) {
            for (int j = 3; j >= 0; j--) {
                state[j][i] = (byte) (state[j][i] ^ roundKeys[--keyOffset]);
            }
        }
    }

    /**
     * Row i is rotated right by i places: row 1 [a,b,c,d] becomes [d,a,b,c] and row 2 becomes
     * [c,d,a,b]; row 0 is untouched.
     */
    private static void invShiftRows(byte[][] state) {
        byte[] shifted = new byte[4];
        for (int i = 1; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                shifted[(j + i) % 4] = state[i][j];
            }
            for (int j = 0; j < 4; j++) {
                state[i][j] = shifted[j];
            }
        }
    }

    /**
     * A null input returns null and an empty array returns an empty string, before any key work.
     */
    public static String decrypt(byte[] inputBytes) {
        if (inputBytes == null) {
            return null;
        }
        if (inputBytes.length == 0) {
            return "";
        }

        RijndaelCipher cipher = new RijndaelCipher();
        byte[] plaintext = new byte[inputBytes.length];
        byte[] block = new byte[16];
        byte[] decryptedBlock = new byte[16];

        int numBlocks = plaintext.length / 16;
        for (int i = 0; i < numBlocks; i++) {
            // Copy the block's bytes into the local array
            for (int j = 0; j < 16; j++) {
                block[j] = inputBytes[i * 16 + j];
            }

            // Resetting to 16 * (rounds + 1) makes the first addRoundKeyInverse use the last round
            // key. For 10 rounds that offset is 176, and the 11 calls per block bring it back to
            // 0.
            cipher.keyOffset = 16 * (cipher.rounds + 1);
            byte[][] state = (byte[][]) Array.newInstance(byte.class, 4, 4);
            AesBlock.toState(state, block);
            
            cipher.addRoundKeyInverse(state);

            // Rounds run from rounds-1 down to 1, each applying InvShiftRows, InvSubBytes,
            // AddRoundKey and then InvMixColumns; the final round after the loop leaves out
            // InvMixColumns.
            for (int round = cipher.rounds - 1; round > 0; round--) {
                invShiftRows(state);
                invSubBytes(state);
                cipher.addRoundKeyInverse(state);

                // This is InvMixColumns: each column is multiplied by the matrix whose rows are
                // 14, 11, 13, 9 rotated. The results go to temp first so that all four outputs
                // read the column's original bytes.
                int[] temp = new int[4];
                for (int c = 0; c < 4; c++) {
                    temp[0] = tables.multiply((byte) 14, state[0][c]) ^ tables.multiply((byte) 11, state[1][c]) ^
                              tables.multiply((byte) 13, state[2][c]) ^ tables.multiply((byte) 9, state[3][c]);
                    temp[1] = tables.multiply((byte) 9, state[0][c]) ^ tables.multiply((byte) 14, state[1][c]) ^
                              tables.multiply((byte) 11, state[2][c]) ^ tables.multiply((byte) 13, state[3][c]);
                    temp[2] = tables.multiply((byte) 13, state[0][c]) ^ tables.multiply((byte) 9, state[1][c]) ^
                              tables.multiply((byte) 14, state[2][c]) ^ tables.multiply((byte) 11, state[3][c]);
                    temp[3] = tables.multiply((byte) 11, state[0][c]) ^ tables.multiply((byte) 13, state[1][c]) ^
                              tables.multiply((byte) 9, state[2][c]) ^ tables.multiply((byte) 14, state[3][c]);

                    for (int r = 0; r < 4; r++) {
                        state[r][c] = (byte) temp[r];
                    }
                }
            }

            invShiftRows(state);
            invSubBytes(state);
            cipher.addRoundKeyInverse(state);

            AesBlock.fromState(decryptedBlock, state);

            for (int j = 0; j < 16; j++) {
                plaintext[i * 16 + j] = decryptedBlock[j];
            }
        }

        // Remove padding
        int paddingLength = plaintext[plaintext.length - 1];
        byte[] unpadded = new byte[plaintext.length - paddingLength];
        for (int i = 0; i < unpadded.length; i++) {
            unpadded[i] = plaintext[i];
        }

        // new String decodes with the platform default charset.
        return new String(unpadded);
    }

    /**
     * Copies the key in as the first keyWords words. Each following 4-byte word is then built from
     * the previous word XORed with the word keyWords positions earlier, until 4 * (rounds + 1)
     * words exist.
     */
    private void expandKey(byte[] key, byte[] expanded) {
        byte[] word = new byte[4];
        int i = 0;
        while (i < keyWords * 4) {
            expanded[i] = key[i];
            i++;
        }
        while (i < 16 * (rounds + 1)) {
            int wordIndex = i / 4;
            for (int j = 0; j < 4; j++) {
                word[j] = expanded[(i - 4) + j];
            }
            // At the start of each key-length group, the word is rotated left by one byte and
            // passed through subByte, and its first byte is XORed with
            // tables.roundConstant(wordIndex / keyWords). With a 4-word key, word 4 uses
            // roundConstant(1) and word 8 uses roundConstant(2).
            if (wordIndex % keyWords == 0) {
                byte first = word[0];
                for (int j = 0; j < 4; j++) {
                    byte next;
                    if (j != 3) {
                        next = word[j + 1];
                    } else {
                        next = first;
                    }
                    word[j] = (byte) (((j == 0 ? tables.roundConstant(wordIndex / keyWords) : (byte) 0) ^ tables.subByte(next)));
                }
            } else if (keyWords > 6 && wordIndex % keyWords == 4) {
                for (int j = 0; j < 4; j++) {
                    word[j] = tables.subByte(word[j]);
                }
            }
            for (int j = 0; j < 4; j++) {
                expanded[i + j] = (byte) (expanded[(i - (keyWords * 4)) + j] ^ word[j]);
            }
            i += 4;
        }
    }

    /**
     * Replaces every state byte with its entry from the shared inverse substitution table.
     */
    private static void invSubBytes(byte[][] state) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                state[i][j] = tables.invSubByte(state[i][j]);
            }
        }
    }
}

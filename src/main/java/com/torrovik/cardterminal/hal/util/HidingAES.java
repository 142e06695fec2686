/*
 * Encrypts a byte buffer with AES in ECB mode and holds each block's working state in HidingArray
 * objects, whose extra noise slots are filled from the shared Random. The constructor sets the
 * round count and key size from the key length in bits. encryptECB zero-pads the input to whole
 * 16-byte blocks and expands the key into a plain byte-array round-key schedule. It then runs
 * EncryptBlock on each block, which applies the AES round steps to a 4x4 HidingArray state and
 * writes the result into the plain output array.
 */
package com.torrovik.cardterminal.hal.util;

import java.util.Random;

/**
 * AES encryption whose state is kept in {@link HidingArray} instances.
 *
 */
public class HidingAES {

	/**
	 * Block size in bytes, always 16 because Nb is fixed at 4.
	 */
	int blockBytesLen;

	// number of rounds, block size in words, key size in words
	int Nr, Nb, Nk;

	/**
	 * Shared by every HidingArray built here, both to shuffle index maps and to fill noise slots.
	 */
	Random rnd;
	/**
	 * Substitution table read as sbox[high nibble][low nibble] of the unsigned input byte.
	 */
	byte[][] sbox;

	/**
	 * keylen is in bits and must be 128, 192 or 256; any other value throws before blockBytesLen
	 * is set.
	 */
	public HidingAES(int keylen, Random rnd) {
		super();

		sbox = new byte[][] { { 0x63, 0x7c, 0x77, 0x7b, (byte) 0xf2, 0x6b, 0x6f, (byte) 0xc5, 0x30, 0x01, 0x67, 0x2b,
				(byte) 0xfe, (byte) 0xd7, (byte) 0xab, 0x76 }, { (byte) 0xca, (byte) 0x82, (byte) 0xc9, 0x7d,
				(byte) 0xfa, 0x59, 0x47, (byte) 0xf0, (byte) 0xad, (byte) 0xd4, (byte) 0xa2, (byte) 0xaf,
				(byte) 0x9c, (byte) 0xa4, 0x72, (byte) 0xc0 }, { (byte) 0xb7, (byte) 0xfd, (byte) 0x93, 0x26, 0x36, 0x3f,
				(byte) 0xf7, (byte) 0xcc, 0x34, (byte) 0xa5, (byte) 0xe5, (byte) 0xf1, 0x71, (byte) 0xd8, 0x31, 0x15 },
				{ 0x04, (byte) 0xc7, 0x23, (byte) 0xc3, 0x18, (byte) 0x96, 0x05, (byte) 0x9a, 0x07, 0x12, (byte) 0x80,
						(byte) 0xe2, (byte) 0xeb, 0x27, (byte) 0xb2, 0x75 },
				{ 0x09, (byte) 0x83, 0x2c, 0x1a, 0x1b, 0x6e, 0x5a, (byte) 0xa0, 0x52, 0x3b, (byte) 0xd6, (byte) 0xb3,
						0x29, (byte) 0xe3, 0x2f, (byte) 0x84 },
				{ 0x53, (byte) 0xd1, 0x00, (byte) 0xed, 0x20, (byte) 0xfc, (byte) 0xb1, 0x5b, 0x6a, (byte) 0xcb,
						(byte) 0xbe, 0x39, 0x4a, 0x4c, 0x58, (byte) 0xcf },
				{ (byte) 0xd0, (byte) 0xef, (byte) 0xaa, (byte) 0xfb, 0x43, 0x4d, 0x33, (byte) 0x85, 0x45, (byte) 0xf9,
						0x02, 0x7f, 0x50, 0x3c, (byte) 0x9f, (byte) 0xa8 },
				{ 0x51, (byte) 0xa3, 0x40, (byte) 0x8f, (byte) 0x92, (byte) 0x9d, 0x38, (byte) 0xf5, (byte) 0xbc,
						(byte) 0xb6, (byte) 0xda, 0x21, 0x10, (byte) 0xff, (byte) 0xf3, (byte) 0xd2 },
				{ (byte) 0xcd, 0x0c, 0x13, (byte) 0xec, 0x5f, (byte) 0x97, 0x44, 0x17, (byte) 0xc4, (byte) 0xa7, 0x7e,
						0x3d, 0x64, 0x5d, 0x19, 0x73 },
				{ 0x60, (byte) 0x81, 0x4f, (byte) 0xdc, 0x22, 0x2a, (byte) 0x90, (byte) 0x88, 0x46, (byte) 0xee,
						(byte) 0xb8, 0x14, (byte) 0xde, 0x5e, 0x0b, (byte) 0xdb },
				{ (byte) 0xe0, 0x32, 0x3a, 0x0a, 0x49, 0x06, 0x24, 0x5c, (byte) 0xc2, (byte) 0xd3, (byte) 0xac, 0x62,
						(byte) 0x91, (byte) 0x95, (byte) 0xe4, 0x79 },
				{ (byte) 0xe7, (byte) 0xc8, 0x37, 0x6d, (byte) 0x8d, (byte) 0xd5, 0x4e, (byte) 0xa9, 0x6c, 0x56,
						(byte) 0xf4, (byte) 0xea, 0x65, 0x7a, (byte) 0xae, 0x08 },
				{ (byte) 0xba, 0x78, 0x25, 0x2e, 0x1c, (byte) 0xa6, (byte) 0xb4, (byte) 0xc6, (byte) 0xe8,
						(byte) 0xdd, 0x74, 0x1f, 0x4b, (byte) 0xbd, (byte) 0x8b, (byte) 0x8a },
				{ 0x70, 0x3e, (byte) 0xb5, 0x66, 0x48, 0x03, (byte) 0xf6, 0x0e, 0x61, 0x35, 0x57, (byte) 0xb9,
						(byte) 0x86, (byte) 0xc1, 0x1d, (byte) 0x9e },
				{ (byte) 0xe1, (byte) 0xf8, (byte) 0x98, 0x11, 0x69, (byte) 0xd9, (byte) 0x8e, (byte) 0x94,
						(byte) 0x9b, 0x1e, (byte) 0x87, (byte) 0xe9, (byte) 0xce, 0x55, 0x28, (byte) 0xdf },
				{ (byte) 0x8c, (byte) 0xa1, (byte) 0x89, 0x0d, (byte) 0xbf, (byte) 0xe6, 0x42, 0x68, 0x41, (byte) 0x99,
						0x2d, 0x0f, (byte) 0xb0, 0x54, (byte) 0xbb, 0x16 } };

		this.rnd = rnd;

		Nb = 4;
		switch (keylen) {
		case 128:
			Nr = 10;
			Nk = 4;
			break;
		case 192:
			Nr = 12;
			Nk = 6;
			break;
		case 256:
			Nr = 14;
			Nk = 8;
			break;
		default:
			throw new RuntimeException("Incorrect key length");
		}

		blockBytesLen = 4 * Nb;
	}

	public byte[] encryptECB(HidingArray<Byte> input, int inputlen, byte[] key, Integer erand) {

		// For example, inputlen 20 gives paddedlen 32 (two blocks), and inputlen 0 gives 0, so the
		// loop never runs and an empty array is returned.
		int paddedlen = getPaddingLength(inputlen);
		HidingArray<Byte> inputpadded = paddingNulls(input, inputlen, paddedlen);
		byte[] out = new byte[paddedlen];

		int nblk = paddedlen;
		// The schedule holds Nr+1 round keys of 16 bytes each, so 176 bytes for a 128-bit key; key
		// must supply at least 4*Nk bytes or keyExpansion throws.
		byte[] RoundKey = new byte[4 * Nb * (Nr + 1)];
		keyExpansion(key, RoundKey);

		int poff;
		// nblk is a byte count, so poff advances by one 16-byte block per iteration and serves as
		// both the input and output offset.
		for (poff = 0; poff < nblk; poff += blockBytesLen) {
			EncryptBlock(inputpadded, poff, out, poff, RoundKey);
		}
		return out;
	}

	private void EncryptBlock(HidingArray<Byte> input, int inputidx, byte[] out, int outidx, byte[] RoundKey) {

		int i, j, round;
		// Outer array of 4 rows; its noise is null because every real slot is filled with a row
		// below.
		HidingArray<HidingArray<Byte>> state = HidingArray.<HidingArray<Byte>>instance((rand) -> null, 4).random(rnd)
				.build();

		for (i = 0; i < 4; i++) {
			state.set(i, HidingArray.instance((rand) -> (byte) rand.nextInt(256), Nb).random(rnd).build());
			for (j = 0; j < Nb; j++) {
				// Loads column-major: input byte inputidx+5 goes to row 1, column 1; the
				// write-back loop below uses the same mapping.
				state.get(i).set(j, input.get(inputidx + i + 4 * j));
			}
		}

		addRoundKey(state, RoundKey, 0);

		for (round = 1; round <= (Nr - 1); round++) {
			subBytes(state);
			shiftRows(state);
			mixColumns(state);
			addRoundKey(state, RoundKey, round * 4 * Nb);
		}

		// The final round omits mixColumns, as AES requires.
		subBytes(state);
		shiftRows(state);
		addRoundKey(state, RoundKey, Nr * 4 * Nb);

		for (i = 0; i < 4; i++) {
			for (j = 0; j < Nb; j++) {
				out[outidx + i + 4 * j] = state.get(i).get(j);
			}
		}

	}

	private void mixColumns(HidingArray<HidingArray<Byte>> state) {
		int c;
		// One scratch column is reused for all four columns; each is copied out, mixed, and copied
		// back before the next one.
		HidingArray<Byte> column = HidingArray.instance((rand) -> (byte) rand.nextInt(256), 4).random(rnd).build();

		for (c = 0; c < 4; c++) {
			for (int i = 0; i < 4; i++)
				column.set(i, state.get(i).get(c));
			mixSingleColumn(column);
			for (int i = 0; i < 4; i++)
				state.get(i).set(c, column.get(i));
		}
	}

	private void mixSingleColumn(HidingArray<Byte> r) {
		HidingArray<Byte> a = HidingArray.instance((rand) -> (byte) rand.nextInt(256), 4).random(rnd).build();
		HidingArray<Byte> b = HidingArray.instance((rand) -> (byte) rand.nextInt(256), 4).random(rnd).build();
		byte c;
		byte h;

		for (c = 0; c < 4; c++) {
			a.set(c, r.get(c));
			// Arithmetic shift gives h = 0 or -1 (all ones), so h & 0x1B below is 0x1B only when
			// the top bit was set; & binds tighter than ^.
			h = (byte) (r.get(c) >> 7);
			b.set(c, (byte) (r.get(c) << 1));
			b.set(c, (byte) (b.get(c) ^ h & 0x1B));
		}
		// b holds each byte doubled in GF(2^8), so b ^ a is the byte times 3; for example, a byte
		// of 0x80 doubles to 0x1B.
		r.set(0, (byte) (b.get(0) ^ a.get(3) ^ a.get(2) ^ b.get(1) ^ a.get(1))); /*
																					 * 2 * a0 + a3 + a2 + 3 * a1
																					 */
		r.set(1, (byte) (b.get(1) ^ a.get(0) ^ a.get(3) ^ b.get(2) ^ a.get(2))); /*
																					 * 2 * a1 + a0 + a3 + 3 * a2
																					 */
		r.set(2, (byte) (b.get(2) ^ a.get(1) ^ a.get(0) ^ b.get(3) ^ a.get(3))); /*
																					 * 2 * a2 + a1 + a0 + 3 * a3
																					 */
		r.set(3, (byte) (b.get(3) ^ a.get(2) ^ a.get(1) ^ b.get(0) ^ a.get(0))); /*
																					 * 2 * a3 + a2 + a1 + 3 * a0
																					 */
	}

	/**
	 * Doubles x in GF(2^8): xtime(0x80) = 0x00 ^ 0x1B = 0x1B, and xtime(0x02) = 0x04.
	 */
	private byte xtime(byte x) {
		return (byte) ((x << 1) ^ (((x >> 7) & 1) * 0x1b));
	}

	private void shiftRows(HidingArray<HidingArray<Byte>> state) {
		shiftRow(state, 1, 1);
		shiftRow(state, 2, 2);
		shiftRow(state, 3, 3);
	}

	private void shiftRow(HidingArray<HidingArray<Byte>> state, int i, int n) {
		int j;
		// A temporary row is needed because rotating in place would overwrite bytes before they
		// are read.
		HidingArray<Byte> tmp = HidingArray.instance((rand) -> (byte) rand.nextInt(256), Nb).random(rnd).build();

		for (j = 0; j < Nb; j++) {
			// Left rotation by n: row [a,b,c,d] with n=1 becomes [b,c,d,a].
			tmp.set(j, state.get(i).get((j + n) % Nb));
		}
		HidingArray.copy(tmp, 0, state.get(i), 0, Nb);
	}

	private void subBytes(HidingArray<HidingArray<Byte>> state) {
		int i, j;

		for (i = 0; i < 4; i++) {
			for (j = 0; j < Nb; j++) {
				byte b = state.get(i).get(j);
				// UINT keeps the index non-negative; for example, 0x53 selects row 5, column 3.
				state.get(i).set(j, sbox[UINT(b) / 16][UINT(b) % 16]);
			}
		}
	}

	/**
	 * round is a byte offset into RoundKey (round number times 16), not a round number.
	 */
	private void addRoundKey(HidingArray<HidingArray<Byte>> state, byte[] RoundKey, int round) {
		int i, j;
		for (i = 0; i < 4; i++) {
			for (j = 0; j < Nb; j++) {
				state.get(i).set(j, (byte) (state.get(i).get(j) ^ RoundKey[round + i + 4 * j]));
			}
		}
	}

	private void keyExpansion(byte[] key, byte[] w) {
		byte[] tmp = new byte[4];
		byte[] rcon = new byte[4];

		int i;

		for (i = 0; i < 4 * Nk; i++) {
			w[i] = key[i];
		}

		// i is a byte offset that steps one 4-byte word at a time, so i/4 is the word index.
		for (i = Nk * 4; i < (Nb * 4 * (Nr + 1)); i += 4) {

			tmp[0] = w[i - 4 + 0];
			tmp[1] = w[i - 4 + 1];
			tmp[2] = w[i - 4 + 2];
			tmp[3] = w[i - 4 + 3];

			// For a 128-bit key, i = 16 is word 4, so it takes the rotate, substitute and rcon
			// path with rcon index 16/16 = 1.
			if (i / 4 % Nk == 0) {
				rotWord(tmp);
				subWord(tmp);
				rcon(rcon, i / (Nk * 4));
				xorWords(tmp, rcon, tmp);
			} else if (Nk > 6 && (i / 4) % Nk == 4) {
				subWord(tmp);
			}

			w[i + 0] = (byte) (w[i + 0 - Nk * 4] ^ tmp[0]);
			w[i + 1] = (byte) (w[i + 1 - Nk * 4] ^ tmp[1]);
			w[i + 2] = (byte) (w[i + 2 - Nk * 4] ^ tmp[2]);
			w[i + 3] = (byte) (w[i + 3 - Nk * 4] ^ tmp[3]);
		}
	}

	private void xorWords(byte[] a, byte[] b, byte[] c) {

		for (int i = 0; i < 4; i++) {
			c[i] = (byte) (a[i] ^ b[i]);
		}
	}

	/**
	 * Starts at 1 and doubles i-1 times: i=1 gives 0x01, and i=9 gives 0x1B after 0x80 wraps.
	 */
	private void rcon(byte[] rcon, int i) {
		byte c = 1;
		int j;

		for (j = 0; j < i - 1; j++) {
			c = xtime(c);
		}
		rcon[0] = c;
		rcon[3] = 0;
		rcon[2] = 0;
		rcon[1] = 0;
	}

	private void subWord(byte[] w) {
		for (int i = 0; i < 4; i++) {
			w[i] = sbox[UINT(w[i]) / 16][UINT(w[i]) % 16];
		}
	}

	private void rotWord(byte[] w) {
		byte c;
		c = w[0];
		w[0] = w[1];
		w[1] = w[2];
		w[2] = w[3];
		w[3] = c;
	}

	/**
	 * Rounds up to a whole number of blocks; a length that is already a multiple of 16 is
	 * unchanged.
	 */
	private int getPaddingLength(int len) {
		int npad = len / blockBytesLen;
		if (len % blockBytesLen != 0) {
			npad += 1;
		}
		return npad * blockBytesLen;
	}

	/**
	 * dataoff is the count of real bytes copied from the front of data; positions dataoff up to
	 * padlen are set to zero.
	 */
	private HidingArray<Byte> paddingNulls(HidingArray<Byte> data, int dataoff, int padlen) {
		int i;
		HidingArray<Byte> tempB = HidingArray.instance((rand) -> (byte) rand.nextInt(256), padlen).random(rnd).build();

		HidingArray.copy(data, 0, tempB, 0, dataoff);

		// The loop body is empty because the zeroing happens in the update clause.
		for (i = dataoff; i < padlen; tempB.set(i++, (byte) 0))
			;

		return tempB;
	}

	/**
	 * Java bytes are signed, so without this conversion 0xF2 would become -14 and give a negative
	 * table index.
	 */
	static int UINT(byte b) {
		return Byte.toUnsignedInt(b);
	}

}

package com.torrovik.cardterminal.hal.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

/**
 * Array wrapper that stores its elements at shuffled positions of a larger backing list, the remaining slots being
 * filled with noise values.
 *
 * @param <E>
 */
public class HidingArray<E> {

	public interface Noise<E> {
		public E generate(Random rnd);
	}

	ArrayList<E> data; // 'scrambled' contents of underlying array
	int[] index; // index mapping for 'scrambled' array
	int size; // number of "real" elements in array
	Random random;   // random generator
	Noise<E> noise;  // noise generation function

    public HidingArray(Random random, Noise<E> noise, ArrayList<E> data, int[] index, int size) {
        super();
        this.random = random;
        this.noise = noise;
        this.data = data;
        this.index = index;
        this.size = size;
    }

    public static class Builder<E> {

        // to create a HidingArray with properties

        Random random = null;
        Noise<E> noise = null;
        Collection<E> value = null;
        Integer size = null;

        public Builder(Collection<E> value) {
            super();
            this.value = value;
        }

        public Builder(Integer size) {
            super();
            this.size = size;
        }

        public Builder<E> random(Random random) {
            this.random = random;
            return this;
        }

        public Builder<E> noise(Noise<E> noise) {
            this.noise = noise;
            return this;
        }

        public HidingArray<E> build() {
            random = (random == null) ? new SecureRandom() : random;

            noise = (noise == null) ? (rnd -> null) : noise;

            int realsize = (value == null) ? size : value.size();

            // index map with a random number of extra slots, shuffled
            int extra = (realsize / 2 > 0) ? random.nextInt(realsize / 2) : 0;
            int[] index = new int[realsize + (realsize / 2) + extra];
            for (int i = 0; i < index.length; i++) {
                index[i] = i;
            }
            MUDDLE(index, random);

            // add random values for our array
            ArrayList<E> data = new ArrayList<E>(index.length);

            for (int i = 0; i < index.length; i++) {
                data.add(i, noise.generate(random));
            }

            // store the preset values at their shuffled positions
            if (value != null) {
                int idx = 0;
                for (E v : value) {
                    SET(data, index, idx++, v);
                }
            }

            return new HidingArray<E>(random, noise, data, index, realsize);
        }

    }

    // static construction

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static <E> Builder<E> instance(Collection<E> val) {
        return new Builder<E>(val);
    }

    public static <E> Builder<E> instance(Noise<E> noise, int size) {
        return new Builder<E>(size).noise(noise);
    }

    /**
     * Copies the data in {@code src} to {@code dst}
     *
     * @param src
     *            {@code HidingArray} source
     * @param srcPos
     *            Integer, start index of array source
     * @param dst
     *            {@code HidingArray} destination
     * @param dstPos
     *            Integer start index of array dest
     * @param len
     *            Integer, length of data to copy
     * @param <E>
     *            data type of data in source and dest
     */
    public static <E> void copy(HidingArray<E> src, int srcPos, HidingArray<E> dst, int dstPos, int len) {
        for (int k = 0; k < len; k++) {
            dst.set(dstPos + k, src.get(srcPos + k));
        }
    }

    public static String bytesToHexString(HidingArray<Byte> bytes) {
        char[] hexChars = new char[bytes.size() * 2];
        for (int j = 0; j < bytes.size(); j++) {
            int v = bytes.get(j) & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static char HEX(int v) {
        return hexArray[v];
    }

    static void SWAP(int[] arr, int i, int j) {
        int temp = arr[i];
        arr[i] = arr[j];
        arr[j] = temp;
    }

    static void MUDDLE(int[] arr, Random r) {
        int i;
        for (i = 0; i < arr.length; i++) {
            SWAP(arr, i, r.nextInt(arr.length));
        }
    }

    static <E> E GET(ArrayList<E> d, int[] i, int idx) {
        return d.get(i[idx]);
    }

    static <E> void SET(ArrayList<E> d, int[] i, int idx, E value) {
        d.set(i[idx], value);
    }

    public int size() {
        return this.size;
    } // this returns the real-world size, not the actual array size

    public E get(int idx) {
        if (idx >= size) {
            throw new RuntimeException("out of bounds: idx=" + idx + ", size=" + size);
        }
        return GET(data, index, idx);
    }

    public void set(int idx, E value) {
        if (idx >= size) {
            throw new RuntimeException("out of bounds: idx=" + idx + ", size=" + size);
        }
        SET(data, index, idx, value);
    }

    public void muddle() {
        MUDDLE(index, random);
    }

}

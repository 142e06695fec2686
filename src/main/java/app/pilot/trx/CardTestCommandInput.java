/*
 * Holds one reader number as an immutable ResolverHolder used as command input. equals, hashCode
 * and toString depend only on that number, and copy and copy$default return a new instance rather
 * than changing this one.
 */
package app.pilot.trx;

import garmerix.protocol.ResolverHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CardTestCommandInput extends ResolverHolder {
    private final int readerNum;

    public CardTestCommandInput(int readerNum) {
        this.readerNum = readerNum;
    }

    public final int getReaderNum() {
        return this.readerNum;
    }

    public final int component1() {
        return this.readerNum;
    }

    @NotNull
    public final CardTestCommandInput copy(int readerNum) {
        return new CardTestCommandInput(readerNum);
    }

    // Takes the current value for each argument whose bit is set in the mask.
    public static CardTestCommandInput copy$default(CardTestCommandInput source, int readerNum, int mask, Object marker) {
        // Bit 1 of the mask discards the passed readerNum. For a source with readerNum 2,
        // copy$default(src, 0, 1, null) gives readerNum 2, while mask 0 gives readerNum 0.
        if ((mask & 1) != 0) {
            readerNum = source.readerNum;
        }

        return source.copy(readerNum);
    }

    @NotNull
    public String toString() {
        return "CardTestCommandInput(readerNum=" + this.readerNum + ")";
    }

    public int hashCode() {
        return Integer.hashCode(this.readerNum);
    }

    public boolean equals(@Nullable Object other) {
        // The same reference returns true at once; null or any other type returns false.
        if (this != other) {
            if (other instanceof CardTestCommandInput) {
                CardTestCommandInput that = (CardTestCommandInput)other;
                if (this.readerNum == that.readerNum) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }
}

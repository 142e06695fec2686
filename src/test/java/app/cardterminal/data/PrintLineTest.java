package app.cardterminal.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A receipt line as the HTML receipt converter renders it for the printer. */
public class PrintLineTest {

    @Test
    public void textWiderThanTheLineIsPrintedWithoutFill() throws Exception {
        PrintLine line = new PrintLine();
        line.alignment = PrintLine.Alignment.CENTER;
        line.addBlock(new PrintLine.TextBlock("PAYMENT TERMINAL ", PrintLine.TextBlock.BlockType.TEXT));
        line.addBlock(new PrintLine.TextBlock("RECEIPT NUMBER 000123", PrintLine.TextBlock.BlockType.TEXT));
        assertEquals("PAYMENT TERMINAL RECEIPT NUMBER 000123\r\n", line.render(null));
    }
}

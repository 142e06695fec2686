/*
 * Produces receipt text and either prints it or hands it to a screen, then reports the outcome in
 * a PrintMessage. execute gets the text from renderReceipt, which returns a preset receipt or
 * renders the XML template through parseTemplate. It records the text in the global manager and
 * then either passes options parsed from it to form 301 (Tap2Phone) or prints copies through
 * printCopies. parseTemplate walks the XML with a pull parser, keeping a stack of TagState values
 * whose top says whether text belongs to a div, a fill or a skipped conditional. It collects
 * PrintLine objects, then renders and joins them. readForeachAttributes writes into the
 * filtered-field map so that later tags can resolve the new variable names.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BaseFlowCommandDetails;
import com.sdk.common.messages.aria.details.OfflinePrintCommandDetails;
import com.sdk.common.messages.terminal.PrintMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.IntParser;
import com.sdk.common.utils.OptionsParser;

import app.cardterminal.data.PrintLine;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintCommand extends AriaCommand<OfflinePrintCommandDetails> implements ActivityBoundCommand {
  private static final String TAG = PrintCommand.class.getCanonicalName();

  public PrintCommand(PrintCommand printCommand) {
    super(printCommand);
  }

  /**
   * A receipt already set on the details wins over the template. Without a template, or when
   * parsing throws, the result is the empty string.
   */
  private String renderReceipt(Context context) {
    if (details.getReceipt() != null) {
      return details.getReceipt();
    }
    String renderedReciept = "";
    try {
      BaseFlowCommandDetails.FlowTemplate template = this.getDetails().getTemplates();
      if (template != null) {
        String templateBody = template.getTemplateBody();
        renderedReciept = parseTemplate(templateBody, context);
      }
    } catch (XmlPullParserException | IOException e) {
      e.printStackTrace();
    }
    return renderedReciept;
  }

  /**
   * When the global manager says receipts are not printed on the terminal, this returns ERROR_OK
   * without printing. Otherwise the paper check runs before every copy, and the first paper-out or
   * PrintException ends the loop with that error.
   */
  private ErrorCode printCopies(StateRouter router, Context context, String receipt, int copiesCount) {
    ErrorCode errorCode = ErrorCode.CommonErrorCode.ERROR_OK;
    if (!router.getGlobalManager().isPrintChequeOnTerminal()) {
      Logger.instance().i(TAG, "Cheque not need print on terminal");
    } else {
      for (int copyNumber = 0; copyNumber < copiesCount; copyNumber++) {
        if (AbstractTerminal.getInstance().getPrinter().isPaperMissing()) {
          errorCode = PrinterErrors.ERROR_PRN_PAPEROUT;
          break;
        }
        try {
          AbstractTerminal.getInstance().getPrinter().print(context, receipt);
          // The pause form 177 (2500 ms) and the return to form 104 come only between copies; with
          // three copies they follow copies 0 and 1, not the last.
          if (copyNumber < copiesCount - 1) {
            TerminalFragmentLogic terminalFragmentLogic = router.getPaymentLogic().getTerminalFragmentLogic();
            int delayMs = 2500;
            terminalFragmentLogic.showFormWithResult(177, null, delayMs);
            terminalFragmentLogic.showForm(104);
          }
        } catch (PrintException e) {
          errorCode = e.getErrorCode();
          break;
        }
      }
    }
    return errorCode;
  }

  /**
   * currentState always mirrors the top of stateStack, or null when the stack is empty. Tags
   * inside a skipped conditional neither push nor pop, so their end tags leave the stack balanced.
   */
  private String parseTemplate(String s, Context context) throws XmlPullParserException, IOException {
    Map<String, String> filteredFields = getDetails().getFilteredFields();
    XmlPullParserFactory factory = null;
    try {
      factory = XmlPullParserFactory.newInstance();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }
    XmlPullParser xpp = null;
    try {
      xpp = factory.newPullParser();
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    }
    xpp.setInput(new StringReader(s));
    List<PrintLine> printLineList = new ArrayList<>();
    PrintLine currentPrintLine = null;
    TagState currentState = null;
    Stack<TagState> stateStack = new Stack<>();
    // Each pass handles the current event and then advances with next(), until END_DOCUMENT.
    while (true) {
      try {
        if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
          break;
        }
      } catch (XmlPullParserException e) {
        e.printStackTrace();
      }
      int eventType = xpp.getEventType();
      switch (eventType) {
        case XmlPullParser.START_TAG:
          // A div starts a fresh PrintLine, replacing any current one, and its attributes set the
          // line's formatting.
          if (isDivTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            stateStack.push(TagState.DIV);
            currentPrintLine = new PrintLine();
            readLineAttributes(xpp, currentPrintLine);
            currentState = TagState.DIV;
          } else if (isFieldTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            stateStack.push(TagState.FIELD);
            currentState = TagState.FIELD;
            // Field values are added only while a line is open; a field outside a div is pushed
            // but adds nothing.
            if (currentPrintLine != null) {
              readIdText(xpp, currentPrintLine, filteredFields);
            }
          } else if (isFillTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            stateStack.push(TagState.FILL);
            currentState = TagState.FILL;
          } else if (isIfTag(xpp)) {
            // evaluateIfCondition returns true when the section must be skipped. A failing
            // condition, or any conditional nested in a skipped one, pushes IGNORED, while a
            // passing one pushes nothing.
            if (currentState == TagState.IGNORED || evaluateIfCondition(xpp, filteredFields)) {
              stateStack.push(TagState.IGNORED);
              currentState = TagState.IGNORED;
            }
          } else if (isImageTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            stateStack.push(TagState.IMAGE);
            currentState = TagState.IMAGE;
            // An image opens its own PrintLine that carries only the image.
            currentPrintLine = new PrintLine();
            readImageAttributes(xpp, currentPrintLine, filteredFields);
          } else if (isForeachTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            stateStack.push(TagState.FOREACH);
            currentState = TagState.FOREACH;
            // The foreach body is processed once; the tag only adds derived entries to
            // filteredFields.
            readForeachAttributes(xpp, filteredFields);
          }
          break;
        // Text is kept only in DIV or FILL state. Text directly inside field, image or foreach
        // tags is dropped, because field values come from the id attribute instead.
        case XmlPullParser.TEXT:
          if (currentPrintLine == null) {
            break;
          }
          if (currentState == TagState.IGNORED) {
            break;
          }
          String text = xpp.getText();
          if (text == null) {
            break;
          }
          if (currentState == TagState.DIV) {
            currentPrintLine.addBlock(new PrintLine.TextBlock(text, PrintLine.TextBlock.BlockType.TEXT));
          } else if (currentState == TagState.FILL) {
            currentPrintLine.addBlock(new PrintLine.TextBlock(text, PrintLine.TextBlock.BlockType.FILL));
          }
          break;
        // End tags for div and image fall through to the shared tail, which pops and closes the
        // line. Field, fill, conditional and foreach end tags pop and break, leaving the open line
        // in place.
        case XmlPullParser.END_TAG:
          if (isDivTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            if (currentPrintLine != null) {
              // Lines with no blocks, or narrower than lineWidth, go in whole; a line exactly
              // lineWidth wide takes the splitting path.
              if (currentPrintLine.getBlocks().isEmpty() || currentPrintLine.getTextWidth() < PrintLine.lineWidth) {
                printLineList.add(currentPrintLine);
              } else {
                // Lines wider than 32 characters are split into several lines
                PrintLine clonePrintLine = new PrintLine(currentPrintLine, false);
                // addedToList is true only when the last block was appended whole and its line not
                // yet flushed, so that line is added after the loop.
                boolean addedToList = false;
                for (PrintLine.TextBlock block : currentPrintLine.getBlocks()) {
                  if (clonePrintLine.getTextWidth() + block.getText().length() > PrintLine.lineWidth) {
                    StringBuilder builder = new StringBuilder(block.getText());
                    while (!builder.toString().isEmpty()) {
                      // An overflowing block is cut at the room left in the current line, and each
                      // full piece flushes the line and starts a new clone. With a width of 32 and
                      // one 70-character block the lines are 32, 32 and 6; the 6-character tail is
                      // flushed at once by the first branch.
                      int cutPos = PrintLine.lineWidth - clonePrintLine.getTextWidth();
                      if (cutPos > builder.length()) {
                        clonePrintLine.addBlock(new PrintLine.TextBlock(builder.substring(0), block.getType()));
                        printLineList.add(clonePrintLine);
                        clonePrintLine = new PrintLine(currentPrintLine, false);
                        addedToList = false;
                        break;
                      } else {
                        String textCut = builder.substring(0, cutPos);
                        clonePrintLine.addBlock(new PrintLine.TextBlock(textCut, block.getType()));
                        builder.delete(0, cutPos);
                        printLineList.add(clonePrintLine);
                        clonePrintLine = new PrintLine(currentPrintLine, false);
                        addedToList = false;
                      }
                    }
                  } else {
                    clonePrintLine.addBlock(block);
                    addedToList = true;
                  }
                }
                if (addedToList) {
                  printLineList.add(clonePrintLine);
                }
              }
            }
          } else if (isFieldTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            currentState = popState(stateStack);
            break;
          } else if (isFillTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            currentState = popState(stateStack);
            break;
          } else if (isIfTag(xpp)) {
            // A passing conditional pushed nothing, so its end tag must not pop; only an IGNORED
            // state pops here.
            if (currentState != TagState.IGNORED) {
              break;
            }
            currentState = popState(stateStack);
            break;
          } else if (isImageTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            if (currentPrintLine != null) {
              printLineList.add(currentPrintLine);
            }
          } else if (isForeachTag(xpp)) {
            if (currentState == TagState.IGNORED) {
              break;
            }
            currentState = popState(stateStack);
            break;
          } else {
            break;
          }
          // Shared tail for div and image: it restores the enclosing state and clears the line so
          // stray text is not attached.
          currentState = popState(stateStack);
          currentPrintLine = null;
          break;
      }
      try {
        xpp.next();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Rendered lines are joined in document order, then five CRLFs are appended after the body.
    StringBuilder resultBuilder = new StringBuilder();
    for (PrintLine printLine : printLineList) {
      resultBuilder.append(printLine.render(context));
    }
    resultBuilder.append("\r\n");
    resultBuilder.append("\r\n");
    resultBuilder.append("\r\n");
    resultBuilder.append("\r\n");
    resultBuilder.append("\r\n");
    return resultBuilder.toString();
  }

  /**
   * "file" sets a FILE image with the value wrapped in tildes. "field" sets a BITMAP whose source
   * is the looked-up field value, which is null if absent. If both attributes appear, the later
   * one wins.
   */
  private void readImageAttributes(XmlPullParser xpp, PrintLine currentPrintLine, Map<String, String> filteredFields) {
    PrintLine.Image2 image2 = new PrintLine.Image2();
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      if (xpp.getAttributeName(i).equals("file")) {
        image2.setImageType(PrintLine.Image2.ImageType.FILE);
        image2.setSrc("~" + xpp.getAttributeValue(i) + "~");
      } else if (xpp.getAttributeName(i).equals("field")) {
        image2.setImageType(PrintLine.Image2.ImageType.BITMAP);
        image2.setSrc(resolveVariable(xpp.getAttributeValue(i), filteredFields));
      }
    }
    currentPrintLine.image = image2;
  }

  // Copies the indexed entries "field.N.name" to "var.name", concatenating the values of all indexes
  private void readForeachAttributes(XmlPullParser xpp, Map<String, String> filteredFields) {
    String field = null, varName = null;
    for (int i = 0; i < xpp.getAttributeCount(); i++) {
      String attrName = xpp.getAttributeName(i);
      if ("field".equals(attrName))
        field = xpp.getAttributeValue(i);
      else if ("var".equals(attrName))
        varName = xpp.getAttributeValue(i);
    }

    // Without both field and var attributes, the map is left untouched.
    if ((field == null) || (varName == null)) {
      return;
    }

    int index = 1;
    Map<String, String> ret = new HashMap<String, String>();
    Map<String, String> all = new HashMap<String, String>();

    // Indexes are tried from 1 upward and stop at the first index with no matching key, so a gap
    // ends the scan. For example, with field "items" and var "it", items.1.name=A and
    // items.2.name=B give it.name=AB.
    while (true) {
      String fullName = field + "." + index + ".";
      for (Map.Entry<String, String> f : filteredFields.entrySet()) {
        if (f.getKey().startsWith(fullName))
          ret.put(varName + "." + f.getKey().substring(fullName.length()), f.getValue());
      }
      if (ret.isEmpty())
        break;
      for (Map.Entry<String, String> f : ret.entrySet()) {
        String txt = f.getValue();
        if (all.containsKey(f.getKey()))
          txt = all.get(f.getKey()) + txt;
        all.put(f.getKey(), txt);
      }
      ret.clear();
      index++;
    }

    // Existing keys with the same var-based name are overwritten in the shared map that later
    // lookups read.
    filteredFields.putAll(all);
  }

  /**
   * Returns true when the section must be skipped: ifset with a missing or empty field, or
   * ifnotset with a non-empty one. With no field attribute it returns false and the content is
   * kept.
   */
  private boolean evaluateIfCondition(XmlPullParser xpp, Map<String, String> filteredFields) {
    int attrCount = xpp.getAttributeCount();
    if (attrCount > 0) {
      for (int i = 0; i < attrCount; i++) {
        if ("field".equals(xpp.getAttributeName(i))) {
          String fieldValue = resolveVariable(xpp.getAttributeValue(i), filteredFields);
          if ("ifset".equals(xpp.getName())) {
            if ((fieldValue == null) || fieldValue.isEmpty())
              return true;
          } else if ("ifnotset".equals(xpp.getName())) {
            if ((fieldValue != null) && !fieldValue.isEmpty())
              return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Pops the closing state and returns the new top; when the stack becomes empty, peek throws and
   * the result is null.
   */
  private TagState popState(Stack<TagState> stateStack) {
    TagState ret = null;
    stateStack.pop();
    try {
      ret = stateStack.peek();
    } catch (Exception e) {
    }
    return ret;
  }

  /**
   * Only the id attribute counts; its looked-up value is added as a TEXT block, and null or empty
   * values add nothing.
   */
  private void readIdText(XmlPullParser xpp, PrintLine currentPrintLine, Map<String, String> filteredFields) {
    int attrCount = xpp.getAttributeCount();
    if (attrCount > 0) {
      for (int i = 0; i < attrCount; i++) {
        if ("id".equals(xpp.getAttributeName(i))) {
          String fieldValue = resolveVariable(xpp.getAttributeValue(i), filteredFields);
          if ((fieldValue != null) && !fieldValue.isEmpty()) {
            currentPrintLine.addBlock(new PrintLine.TextBlock(fieldValue, PrintLine.TextBlock.BlockType.TEXT));
          }
        }
      }
    }
  }

  private String resolveVariable(String xpp, Map<String, String> filteredFields) {
    return filteredFields.get(xpp);
  }

  /**
   * big or tall set reversed, fit sets blank to the negation (fit="false" gives blank true), align
   * sets alignment only when fromValue recognises the value, and inverted sets emphasized.
   * Boolean.parseBoolean is true only for "true", ignoring case.
   */
  private void readLineAttributes(XmlPullParser xpp, PrintLine currentPrintLine) {
    int attrCount = xpp.getAttributeCount();
    String attrName;
    String attrValue;
    for (int i = 0; i < attrCount; i++) {
      attrName = xpp.getAttributeName(i);
      if ("big".equals(attrName) || "tall".equals(attrName)) {
        attrValue = xpp.getAttributeValue(i);
        boolean val = false;
        try {
          val = Boolean.parseBoolean(attrValue);
        } catch (Exception e) {
        }
        currentPrintLine.reversed = val;
      }
      if ("fit".equals(attrName)) {
        attrValue = xpp.getAttributeValue(i);
        boolean val = false;
        try {
          val = !Boolean.parseBoolean(attrValue);
        } catch (Exception e) {
        }
        currentPrintLine.blank = val;
      }
      if ("align".equals(attrName)) {
        String value = xpp.getAttributeValue(i);
        if (value != null) {
          PrintLine.Alignment align = PrintLine.Alignment.fromValue(value);
          if (align != null)
            currentPrintLine.alignment = align;
        }
      }
      if ("inverted".equals(attrName)) {
        String value = xpp.getAttributeValue(i);
        if (value != null) {
          currentPrintLine.emphasized = Boolean.parseBoolean(value);
        }
      }
    }
  }

  private boolean isFillTag(XmlPullParser xpp) {
    return "fill".equals(xpp.getName());
  }

  private boolean isFieldTag(XmlPullParser xpp) {
    return "field".equals(xpp.getName());
  }

  private boolean isImageTag(XmlPullParser xpp) {
    return "image".equals(xpp.getName());
  }

  private boolean isForeachTag(XmlPullParser xpp) {
    return "foreach".equals(xpp.getName());
  }

  private boolean isDivTag(XmlPullParser xpp) {
    return "div".equals(xpp.getName());
  }

  private boolean isIfTag(XmlPullParser xpp) {
    String tagName = xpp.getName();
    return "ifset".equals(tagName) || "ifnotset".equals(tagName);
  }

  @Override
  public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext commandExecutorTransactionContext) {
    // The receipt is recorded in the global manager before any printing, so it is kept even when
    // printing later fails.
    Context context = router.getGlobalManager().getActivityManager().getContext();
    TerminalFragmentLogic terminalFragmentLogic = router.getPaymentLogic().getTerminalFragmentLogic();
    final String receipt = renderReceipt(context);
    router.getGlobalManager().appendReceipt(receipt);
    terminalFragmentLogic.showForm(104);
    int copiesCount = IntParser.parseIntOrZero(details.getCopies());
    // A copy count of zero is treated as one copy.
    if (0 == copiesCount) {
      copiesCount = 1;
    }
    ErrorCode code;
    // In Tap2Phone mode nothing is printed and the result is always ERROR_OK; the receipt is
    // parsed into options for form 301 with a 30000 ms delay.
    if (AppConfig.isTap2Phone()) {
      code = ErrorCode.CommonErrorCode.ERROR_OK;

      int activityId = 301;
      List<Option> optionList = OptionsParser.parseOptions(receipt);
      int delayMs = 30000;

      terminalFragmentLogic.showFormWithResult(activityId, optionList, delayMs);
    } else {
      code = printCopies(router, context, receipt, copiesCount);
    }

    PrintMessage printMessage = new PrintMessage();
    printMessage.setCommandId(details.getCommandId());
    printMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
    printMessage.setErrorCode(code.code());
    return printMessage;
  }

  @Override
  public AriaCommand copy() {
    return new PrintCommand(this);
  }

  @Override
  public long getTimeout() {
    return 0;
  }

  /**
   * Stack values for parseTemplate; IGNORED marks the inside of a skipped conditional.
   */
  enum TagState {FILL, FIELD, DIV, IMAGE, FOREACH, IGNORED}
}

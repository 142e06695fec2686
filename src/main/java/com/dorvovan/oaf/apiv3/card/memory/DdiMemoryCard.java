/*
 * Drives memory cards through static Ddi calls. Each operation switches on the chip type held by
 * its request object. It copies the request's page, offset, length, bank or data into one of
 * several Ddi struct types and passes that struct to a Ddi call. Chips that share a struct type
 * are told apart by a fixed small integer in one of its fields. For example, 0, 1 and 2 mark
 * AT88SC101, AT88SC102 and IS23SC1604 in every method that handles them. A Ddi return code of 0
 * means success; any other code, a caught exception or a missing method or native link becomes -1,
 * or null from readAddress. A null request gives -2 (null from readAddress).
 */
package com.dorvovan.oaf.apiv3.card.memory;

import android.content.Context;

import com.dorvovan.common.Logger2;
import com.dorvovan.oaf.apiv3.device.reader.MemoryChipType;
import com.dorvovan.oaf.apiv3.device.reader.ReaderHelper;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.Bounds;
import com.obmelio.ddiinterface.struct.Channel;
import com.obmelio.ddiinterface.struct.Frame;
import com.obmelio.ddiinterface.struct.Padding;
import com.obmelio.ddiinterface.struct.Range;
import com.obmelio.ddiinterface.struct.Size3D;
import com.obmelio.ddiinterface.struct.Sle4428Params;
import com.obmelio.ddiinterface.struct.Sle4442Params;
import com.obmelio.ddiinterface.struct.Timeouts;

import java.util.Arrays;

/**
 * 基于 Ddi 接口的存储卡驱动
 */
class DdiMemoryCard implements MemoryCardDriver {
    private Context context;
    /**
     * Slot index that ReaderHelper derives from the logical slot given to the constructor; it is
     * set once and never changes afterwards.
     */
    private int readerHandle;

    DdiMemoryCard(Context context, SlotType logicSlot) {
        this.context = context;
        readerHandle = ReaderHelper.getSlotIndex(logicSlot);
    }

    /**
     * 初始化存储卡。
     *
     * @param type 存储卡类型
     * @return 0 成功，-1 失败，-2 参数错误或不支持的类型
     */
    @Override
    public int selectChip(MemoryChipType type) {
        // Checked before the switch because switching on a null enum throws NullPointerException,
        // which the catch below would report as -1 instead of the -2 parameter error.
        if (type == null) {
            return -2;
        }
        int retCode;
        try {
            // AT88SC153 and AT88SC1608 share one call and differ only in the byte argument, 0 or
            // 1. AT88SC101, AT88SC102 and IS23SC1604 share a call with no argument, so selecting
            // any of those three issues the same request.
            switch (type) {
                case AT88SC153:
                    retCode = Ddi.a((byte) 0);
                    break;
                case AT88SC1608:
                    retCode = Ddi.a((byte) 1);
                    break;
                case AT88SC101:
                case AT88SC102:
                case IS23SC1604:
                    retCode = Ddi.b();
                    break;
                case SLE4428:
                    retCode = Ddi.d();
                    break;
                case SLE4442:
                    retCode = Ddi.e();
                    break;


                // The AT24Cxx chips have no selection call in this driver and are reported as an
                // unsupported type (-2) without touching Ddi.
                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                // Reached only by enum constants not named above; these count as a failure (-1),
                // not a parameter error.
                default:
                    return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // Any nonzero Ddi code collapses to -1, so callers cannot tell native error codes apart.
        return retCode == 0 ? 0 : -1;
    }

    /**
     * 存储卡复位
     */
    @Override
    public void reset() {
        // Unlike the other operations, this call has no chip type, slot or catch, so any exception
        // or linkage error reaches the caller.
        Ddi.c();
    }

    /**
     * 读取卡片某个地址里面的数据。
     *
     * @param address 存储卡地址解析
     * @return 成功时返回读到的数据，失败返回 null
     */
    @Override
    public byte[] readAddress(MemoryAddress address) {
        // A null address gives null, the same value as a failed read, so callers cannot tell the
        // two apart.
        if (address == null) {
            return null;
        }
        try {
            byte[] retData;
            int retCode;
            // One-element array used as an out-parameter; after a successful call, len[0] is taken
            // as the number of valid bytes in retData.
            int[] len = new int[1];
            // For every chip except SLE4442, the buffer is sized from getOffset(), so the offset
            // acts as the requested byte count; an offset of 0 gives an empty buffer.
            switch (address.getReader()) {
                // AT24Cxx reads use Padding: top carries the page, right the byte count, and left
                // a chip code running from 0 for AT24C01 up to 6 for AT24C64, the same codes
                // transferData uses.
                case AT24C01:
                    retData = new byte[address.getOffset()];
                    Padding paddingC01 = new Padding();
                    paddingC01.setTop(address.getPage());
                    paddingC01.setLeft(0);
                    paddingC01.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC01, retData, len);
                    break;
                case AT24C02:
                    retData = new byte[address.getOffset()];
                    Padding paddingC02 = new Padding();
                    paddingC02.setTop(address.getPage());
                    paddingC02.setLeft(1);
                    paddingC02.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC02, retData, len);
                    break;
                case AT24C04:
                    retData = new byte[address.getOffset()];
                    Padding paddingC04 = new Padding();
                    paddingC04.setTop(address.getPage());
                    paddingC04.setLeft(2);
                    paddingC04.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC04, retData, len);
                    break;
                case AT24C08:
                    retData = new byte[address.getOffset()];
                    Padding paddingC08 = new Padding();
                    paddingC08.setTop(address.getPage());
                    paddingC08.setLeft(3);
                    paddingC08.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC08, retData, len);
                    break;
                case AT24C16:
                    retData = new byte[address.getOffset()];
                    Padding paddingC16 = new Padding();
                    paddingC16.setTop(address.getPage());
                    paddingC16.setLeft(4);
                    paddingC16.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC16, retData, len);
                    break;
                case AT24C32:
                    retData = new byte[address.getOffset()];
                    Padding paddingC32 = new Padding();
                    paddingC32.setTop(address.getPage());
                    paddingC32.setLeft(5);
                    paddingC32.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC32, retData, len);
                    break;
                case AT24C64:
                    retData = new byte[address.getOffset()];
                    Padding paddingC64 = new Padding();
                    paddingC64.setTop(address.getPage());
                    paddingC64.setLeft(6);
                    paddingC64.setRight(address.getOffset());
                    retCode = Ddi.a(paddingC64, retData, len);
                    break;

                // These three chips use Timeouts: open, read and idle carry page, byte count and
                // bank, and the write field holds chip code 0, 1 or 2, as in transferData and
                // validateRegion.
                case AT88SC101:
                    retData = new byte[address.getOffset()];
                    Timeouts timeouts_c101 = new Timeouts();
                    timeouts_c101.setOpenTimeout(address.getPage());
                    timeouts_c101.setReadTimeout(address.getOffset());
                    timeouts_c101.setIdleTimeout(address.getBank());
                    timeouts_c101.setWriteTimeout(0);
                    retCode = Ddi.a(timeouts_c101, retData, len);
                    break;
                case AT88SC102:
                    retData = new byte[address.getOffset()];
                    Timeouts timeouts_c102 = new Timeouts();
                    timeouts_c102.setOpenTimeout(address.getPage());
                    timeouts_c102.setReadTimeout(address.getOffset());
                    timeouts_c102.setIdleTimeout(address.getBank());
                    timeouts_c102.setWriteTimeout(1);
                    retCode = Ddi.a(timeouts_c102, retData, len);
                    break;
                case IS23SC1604:
                    retData = new byte[address.getOffset()];
                    Timeouts timeouts_c1604 = new Timeouts();
                    timeouts_c1604.setOpenTimeout(address.getPage());
                    timeouts_c1604.setReadTimeout(address.getOffset());
                    timeouts_c1604.setIdleTimeout(address.getBank());
                    timeouts_c1604.setWriteTimeout(2);
                    retCode = Ddi.a(timeouts_c1604, retData, len);
                    break;

                // AT88SC153 and AT88SC1608 use Bounds with left set to 1 or 2. These are the same
                // codes that writeMemory and readMemory put in Frame's mode and eraseBlock puts in
                // Size3D's width.
                case AT88SC153:
                    retData = new byte[address.getOffset()];
                    Bounds bounds153 = new Bounds();
                    bounds153.setTop(address.getPage());
                    bounds153.setRight(address.getOffset());
                    bounds153.setLeft(1);
                    bounds153.setBottom(address.getBank());
                    retCode = Ddi.a(bounds153, retData, len);
                    break;
                case AT88SC1608:
                    retData = new byte[address.getOffset()];
                    Bounds bounds1608 = new Bounds();
                    bounds1608.setTop(address.getPage());
                    bounds1608.setRight(address.getOffset());
                    bounds1608.setLeft(2);
                    bounds1608.setBottom(address.getBank());
                    retCode = Ddi.a(bounds1608, retData, len);
                    break;

                case SLE4442:
                    // The buffer is sized after the bank 1 override below, from the offset that
                    // is actually passed in the struct.
                    Sle4442Params params4442 = new Sle4442Params();
                    params4442.setPage(address.getPage());
                    params4442.setOffset(address.getOffset());
                    params4442.setBank(address.getBank());
                    // bank 为 1 时使用固定的 page 0 与 offset 8
                    if (params4442.getBank() == 1) {
                        // Example: page 5, offset 4, bank 1 is sent as page 0, offset 8, and the
                        // buffer below gets 8 bytes; with any other bank the caller's page and
                        // offset pass through unchanged.
                        params4442.setPage(0);
                        params4442.setOffset(8);
                    }
                    retData = new byte[params4442.getOffset()];
                    retCode = Ddi.a(params4442, retData, len);
                    break;
                // The caller's offset goes into the struct's length field, matching the size of
                // the buffer allocated for it.
                case SLE4428:
                    retData = new byte[address.getOffset()];
                    Sle4428Params params4428 = new Sle4428Params();
                    params4428.setPage(address.getPage());
                    params4428.setLength(address.getOffset());
                    params4428.setBank(address.getBank());
                    retCode = Ddi.a(params4428, retData, len);
                    break;

                default:
                    // Chip types without a case give null, the same value as a failed read.
                    return null;
            }
            // Logged before the code is checked, so failed reads are recorded too.
            Logger2.log("read{}", retCode);
            if (retCode == 0) {
                // Trims the buffer to the count in len[0]; for example, a 16-byte buffer with
                // len[0] of 10 returns 10 bytes. A count larger than the buffer pads with zeros. A
                // negative count makes copyOfRange throw IllegalArgumentException, which the catch
                // turns into null.
                return Arrays.copyOfRange(retData, 0, len[0]);
            }

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when the Ddi call returned a nonzero code.
        return null;
    }

    /**
     * 往卡里面写数据。
     *
     * @param transfer 存储卡间接传输数据
     * @return 0 成功，-1 失败，-2 参数错误
     */
    @Override
    public int transferData(MemoryTransfer transfer) {
        // Same reason as in selectChip: a null request must give -2 before the switch could throw
        // and be reported as -1.
        if (transfer == null) {
            return -2;
        }
        try {
            int retCode;
            // Uses the same struct types and chip codes as readAddress, with getLength() in place
            // of the offset as the byte count; the data array and the length are also passed as
            // separate arguments.
            switch (transfer.getReader()) {
                case AT24C01:
                    Padding paddingC01 = new Padding();
                    paddingC01.setTop(transfer.getPage());
                    paddingC01.setLeft(0);
                    paddingC01.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC01, transfer.getData(), transfer.getLength());
                    break;
                case AT24C02:
                    Padding paddingC02 = new Padding();
                    paddingC02.setTop(transfer.getPage());
                    paddingC02.setLeft(1);
                    paddingC02.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC02, transfer.getData(), transfer.getLength());
                    break;
                case AT24C04:
                    Padding paddingC04 = new Padding();
                    paddingC04.setTop(transfer.getPage());
                    paddingC04.setLeft(2);
                    paddingC04.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC04, transfer.getData(), transfer.getLength());
                    break;
                case AT24C08:
                    Padding paddingC08 = new Padding();
                    paddingC08.setTop(transfer.getPage());
                    paddingC08.setLeft(3);
                    paddingC08.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC08, transfer.getData(), transfer.getLength());
                    break;
                case AT24C16:
                    Padding paddingC16 = new Padding();
                    paddingC16.setTop(transfer.getPage());
                    paddingC16.setLeft(4);
                    paddingC16.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC16, transfer.getData(), transfer.getLength());
                    break;
                case AT24C32:
                    Padding paddingC32 = new Padding();
                    paddingC32.setTop(transfer.getPage());
                    paddingC32.setLeft(5);
                    paddingC32.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC32, transfer.getData(), transfer.getLength());
                    break;
                case AT24C64:
                    Padding paddingC64 = new Padding();
                    paddingC64.setTop(transfer.getPage());
                    paddingC64.setLeft(6);
                    paddingC64.setRight(transfer.getLength());
                    retCode = Ddi.a(paddingC64, transfer.getData(), transfer.getLength());
                    break;

                case AT88SC101:
                    Timeouts timeouts_c101 = new Timeouts();
                    timeouts_c101.setOpenTimeout(transfer.getPage());
                    timeouts_c101.setReadTimeout(transfer.getLength());
                    timeouts_c101.setIdleTimeout(transfer.getBank());
                    timeouts_c101.setWriteTimeout(0);
                    retCode = Ddi.a(timeouts_c101, transfer.getData(), transfer.getLength());
                    break;
                case AT88SC102:
                    Timeouts timeouts_c102 = new Timeouts();
                    timeouts_c102.setOpenTimeout(transfer.getPage());
                    timeouts_c102.setReadTimeout(transfer.getLength());
                    timeouts_c102.setIdleTimeout(transfer.getBank());
                    timeouts_c102.setWriteTimeout(1);
                    retCode = Ddi.a(timeouts_c102, transfer.getData(), transfer.getLength());
                    break;
                case IS23SC1604:
                    Timeouts timeouts_c1604 = new Timeouts();
                    timeouts_c1604.setOpenTimeout(transfer.getPage());
                    timeouts_c1604.setReadTimeout(transfer.getLength());
                    timeouts_c1604.setIdleTimeout(transfer.getBank());
                    timeouts_c1604.setWriteTimeout(2);
                    retCode = Ddi.a(timeouts_c1604, transfer.getData(), transfer.getLength());
                    break;

                case AT88SC153:
                    Bounds bounds153 = new Bounds();
                    bounds153.setTop(transfer.getPage());
                    bounds153.setRight(transfer.getLength());
                    bounds153.setBottom(transfer.getBank());
                    bounds153.setLeft(1);
                    retCode = Ddi.a(bounds153, transfer.getData(), transfer.getLength());
                    break;
                case AT88SC1608:
                    Bounds bounds1608 = new Bounds();
                    bounds1608.setTop(transfer.getPage());
                    bounds1608.setRight(transfer.getLength());
                    bounds1608.setBottom(transfer.getBank());
                    bounds1608.setLeft(2);
                    retCode = Ddi.a(bounds1608, transfer.getData(), transfer.getLength());
                    break;

                // Unlike readAddress, there is no bank 1 override here: page, length and bank
                // reach the struct unchanged.
                case SLE4442:
                    Sle4442Params params4442 = new Sle4442Params();
                    params4442.setPage(transfer.getPage());
                    params4442.setOffset(transfer.getLength());
                    params4442.setBank(transfer.getBank());
                    retCode = Ddi.a(params4442, transfer.getData(), transfer.getLength());
                    break;
                case SLE4428:
                    Sle4428Params params4428 = new Sle4428Params();
                    params4428.setPage(transfer.getPage());
                    params4428.setLength(transfer.getLength());
                    params4428.setBank(transfer.getBank());
                    retCode = Ddi.a(params4428, transfer.getData(), transfer.getLength());
                    break;

                default:
                    // AT24Cxx chips are handled above, so only constants not listed reach this and
                    // give -1.
                    return -1;
            }
            Logger2.log("write{}", retCode);
            // Returns only a status; unlike writeMemory and eraseBlock, no byte count is passed
            // back.
            return retCode == 0 ? 0 : -1;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 验证区间，目前只支持AT88SC101/AT88SC102/IS23SC1604。
     *
     * @param region 区域验证
     * @return 0 成功，-1 失败，-2 参数错误或不支持的类型
     */
    @Override
    public int validateRegion(MemoryRegion region) {
        // Null is caught here because switching on a null region would throw and be reported as -1
        // instead of -2.
        if (region == null) {
            return -2;
        }
        try {
            Timeouts timeouts;
            // Only the three Timeouts chips are accepted. Base, size and count fill the open, read
            // and idle fields, and the write field carries chip code 0, 1 or 2.
            switch (region.getReader()) {
                case AT88SC101:
                    timeouts = new Timeouts();
                    timeouts.setOpenTimeout(region.getBase());
                    timeouts.setReadTimeout(region.getSize());
                    timeouts.setIdleTimeout(region.getCount());
                    timeouts.setWriteTimeout(0);
                    break;
                case AT88SC102:
                    timeouts = new Timeouts();
                    timeouts.setOpenTimeout(region.getBase());
                    timeouts.setReadTimeout(region.getSize());
                    timeouts.setIdleTimeout(region.getCount());
                    timeouts.setWriteTimeout(1);
                    break;
                case IS23SC1604:
                    timeouts = new Timeouts();
                    timeouts.setOpenTimeout(region.getBase());
                    timeouts.setReadTimeout(region.getSize());
                    timeouts.setIdleTimeout(region.getCount());
                    timeouts.setWriteTimeout(2);
                    break;

                // Every other chip type, AT24Cxx included, returns -2 before any Ddi call is made.
                default:
                    return -2;
            }
            // A single call after the switch; timeouts is always assigned here, because every path
            // that does not assign it has already returned.
            int ret = Ddi.a(timeouts);
            return ret == 0 ? 0 : -1;

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 写数据，不支持AT24Cxx系列。
     *
     * @param writeRequest 写请求
     * @return 成功时返回写入的数据量，-1 失败，-2 参数错误或不支持的类型
     */
    @Override
    public int writeMemory(MemoryWriteRequest writeRequest) {
        if (writeRequest == null) {
            return -2;
        }
        try {
            // On success the method returns len[0], so the reported count comes from the Ddi call,
            // not from writeRequest.getLength().
            int[] len = new int[1];
            int retCode;
            switch (writeRequest.getReader()) {
                // Channel carries the data array, with gain set to the offset, rate to the length
                // and volume to chip code 0, 1 or 2; readMemory uses the same mapping.
                case AT88SC101:
                    Channel channel = new Channel();
                    channel.setData(writeRequest.getData());
                    channel.setGain(writeRequest.getOffset());
                    channel.setRate(writeRequest.getLength());
                    channel.setVolume(0);
                    retCode = Ddi.a(channel, len);
                    break;

                case AT88SC102:
                    Channel channel102 = new Channel();
                    channel102.setData(writeRequest.getData());
                    channel102.setGain(writeRequest.getOffset());
                    channel102.setRate(writeRequest.getLength());
                    channel102.setVolume(1);
                    retCode = Ddi.a(channel102, len);
                    break;

                case IS23SC1604:
                    Channel channel1604 = new Channel();
                    channel1604.setData(writeRequest.getData());
                    channel1604.setGain(writeRequest.getOffset());
                    channel1604.setRate(writeRequest.getLength());
                    channel1604.setVolume(2);
                    retCode = Ddi.a(channel1604, len);
                    break;

                case AT88SC153:
                    // The length is cast to byte for the check field, so values above 127 wrap;
                    // for example, 200 becomes -56 and 256 becomes 0. Frame's length field
                    // receives the offset.
                    Frame frame153 = new Frame();
                    frame153.setMode(1);
                    frame153.setCheck((byte) writeRequest.getLength());
                    frame153.setLength(writeRequest.getOffset());
                    frame153.setCode(writeRequest.getData());
                    retCode = Ddi.a(frame153, len);
                    break;

                case AT88SC1608:
                    Frame frame1608 = new Frame();
                    frame1608.setMode(2);
                    frame1608.setCheck((byte) writeRequest.getLength());
                    frame1608.setLength(writeRequest.getOffset());
                    frame1608.setCode(writeRequest.getData());
                    retCode = Ddi.a(frame1608, len);
                    break;

                case SLE4442:
                    // The SLE chips send only the data array and len; the request's offset and
                    // length are not passed.
                    retCode = Ddi.b(writeRequest.getData(), len);
                    break;
                case SLE4428:
                    retCode = Ddi.a(writeRequest.getData(), len);
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    // AT24Cxx chips are rejected as unsupported (-2); only constants not listed
                    // fall to the default and give -1.
                    return -2;
                default:
                    return -1;
            }
            // A nonzero code gives -1 whatever len[0] holds; a successful call that sets len[0] to
            // 16 returns 16, and one that leaves it at 0 returns 0.
            return (retCode == 0 ? len[0] : -1);

        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 擦除数据，不支持AT24Cxx系列。
     *
     * @param block 擦除块
     * @return 成功时返回擦除的数量，-1 失败，-2 参数错误或不支持的类型
     */
    @Override
    public int eraseBlock(MemoryBlock block) {
        if (block == null) {
            return -2;
        }
        try {
            int ret;
            // Out-parameter for the erase count; it is returned on success in place of a fixed
            // status code.
            int[] len = new int[1];
            switch (block.getReader()) {
                case AT88SC101:
                    // Range puts chip code 0, 1 or 2 in step, the block offset in maxValue and the
                    // block length in minValue.
                    Range range101 = new Range();
                    range101.setStep(0);
                    range101.setMaxValue(block.getOffset());
                    range101.setMinValue(block.getLength());
                    ret = Ddi.a(range101, len);
                    break;
                case AT88SC102:
                    Range range102 = new Range();
                    range102.setStep(1);
                    range102.setMaxValue(block.getOffset());
                    range102.setMinValue(block.getLength());
                    ret = Ddi.a(range102, len);
                    break;
                case IS23SC1604:
                    Range range1604 = new Range();
                    range1604.setStep(2);
                    range1604.setMaxValue(block.getOffset());
                    range1604.setMinValue(block.getLength());
                    ret = Ddi.a(range1604, len);
                    break;

                case AT88SC153:
                    // Size3D puts chip code 1 or 2 in width, the offset in height and the length
                    // cast to byte in depth, so lengths above 127 wrap as in writeMemory.
                    Size3D size153 = new Size3D();
                    size153.setWidth(1);
                    size153.setDepth((byte) block.getLength());
                    size153.setHeight(block.getOffset());
                    ret = Ddi.a(size153, len);
                    break;

                case AT88SC1608:
                    Size3D size1608 = new Size3D();
                    size1608.setWidth(2);
                    size1608.setDepth((byte) block.getLength());
                    size1608.setHeight(block.getOffset());
                    ret = Ddi.a(size1608, len);
                    break;

                case SLE4442:
                    // The SLE chips take only the count array; the block's offset and length are
                    // not used.
                    ret = Ddi.b(len);
                    break;
                case SLE4428:
                    ret = Ddi.a(len);
                    break;

                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    // AT24Cxx chips are unsupported here (-2); only constants not listed give -1.
                    return -2;
                default:
                    return -1;
            }
            // Success returns the count from len[0], which can be 0 and so look the same as
            // selectChip's success code.
            return (ret == 0 ? len[0] : -1);
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 读取卡中数据。
     *
     * @param readResult 输出结果
     * @return 0 成功，-1 失败，-2 参数错误或不支持的类型
     */
    @Override
    public int readMemory(MemoryReadResult readResult) {
        // Null is caught before the switch so that it gives -2, not the -1 a NullPointerException
        // would produce.
        if (readResult == null) {
            return -2;
        }
        // Declared outside the try; the return after the catch is reached only when the switch has
        // assigned ret, because every other path returns early.
        int ret;
        try {
            // Nothing is copied back in this method; readResult's own data array, passed inside a
            // struct or directly, is the only place output can appear.
            switch (readResult.getReader()) {
                // AT24Cxx chips are rejected first as unsupported (-2).
                case AT24C01:
                case AT24C02:
                case AT24C04:
                case AT24C08:
                case AT24C16:
                case AT24C32:
                case AT24C64:
                    return -2;

                // Same Channel mapping as writeMemory, but this call takes no count array, so only
                // a status comes back.
                case AT88SC101:
                    Channel channel = new Channel();
                    channel.setData(readResult.getData());
                    channel.setGain(readResult.getOffset());
                    channel.setRate(readResult.getLength());
                    channel.setVolume(0);
                    ret = Ddi.a(channel);
                    break;

                case AT88SC102:
                    Channel channel102 = new Channel();
                    channel102.setData(readResult.getData());
                    channel102.setGain(readResult.getOffset());
                    channel102.setRate(readResult.getLength());
                    channel102.setVolume(1);
                    ret = Ddi.a(channel102);
                    break;

                case IS23SC1604:
                    Channel channel1604 = new Channel();
                    channel1604.setData(readResult.getData());
                    channel1604.setGain(readResult.getOffset());
                    channel1604.setRate(readResult.getLength());
                    channel1604.setVolume(2);
                    ret = Ddi.a(channel1604);
                    break;

                case AT88SC153:
                    // Same Frame layout as writeMemory, including the byte cast of the length into
                    // check.
                    Frame frame153 = new Frame();
                    frame153.setMode(1);
                    frame153.setCheck((byte) readResult.getLength());
                    frame153.setLength(readResult.getOffset());
                    frame153.setCode(readResult.getData());
                    ret = Ddi.a(frame153);
                    break;

                case AT88SC1608:
                    Frame frame1608 = new Frame();
                    frame1608.setMode(2);
                    frame1608.setCheck((byte) readResult.getLength());
                    frame1608.setLength(readResult.getOffset());
                    frame1608.setCode(readResult.getData());
                    ret = Ddi.a(frame1608);
                    break;

                case SLE4442:
                    // The SLE chips pass only the caller's data array; offset and length are not
                    // used.
                    ret = Ddi.e(readResult.getData());
                    break;
                case SLE4428:
                    ret = Ddi.d(readResult.getData());
                    break;

                // Constants not listed give -1.
                default:
                    return -1;
            }
        } catch (Exception | NoSuchMethodError | UnsatisfiedLinkError e) {
            e.printStackTrace();
            return -1;
        }
        // A zero Ddi code maps to 0 and any other code to -1.
        return (ret == 0 ? 0 : -1);
    }
}

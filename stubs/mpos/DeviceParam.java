// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the device settings a session reads and writes by name.
package mpos;

public enum DeviceParam {
    DeviceParamTrmnlNo, DeviceParamMerchNo, DeviceParamBatchNo, DeviceParamFlowNo, DeviceParamSignFlag,
    DeviceParamSettleFlag, DeviceParamParamterVersion, DeviceParamParamterTaskId, DeviceParamSoftVersion,
    DeviceParamSoftTaskId, DeviceParamMerchNm, DeviceParamDebitTotalAmount, DeviceParamDebitTotalCount,
    DeviceParamCreditTotalAmount, DeviceParamCreditTotalCount, DeviceParamSignedDate,
    DeviceParamLastOrderPrintStatus, DeviceParamMerchCode, DeviceParamUpadteUrl, DeviceParamUnconfirmRecord,
    DeviceParamTmsFlag, DeviceParamPosYear, DeviceParamPosDate, DeviceParamPosSN
}

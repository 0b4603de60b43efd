/*
 * Drives a serial-attached sealing machine: each public method builds a hex command string, sends
 * it with SerialportHelper.sendMessageAndRceieve and turns the hex reply into a Result by reading
 * fixed two-character slices, where each pair of characters is one byte. Most commands go to the
 * shared static prot and baudrate, while CMD_CLOSE_DEVICE, isPluggedIn and getBattery address the
 * INFRARED device instead. Several methods chain others: CMD_GET_SEAL_ID_S loops over
 * CMD_GET_SEAL_ID, CMD_DIP_INKPAD checks the seal ID before dipping, and both CMD_DO_SEAL
 * overloads check paper through CMD_PAPER_STATUS before moving or stamping. Reply decoding goes
 * through convertHexToString, convertHexToDecimalString and getDuration.
 */
package com.hl.staging.utils;

import android.util.Log;

import com.hl.staging.constant.DevicesConstant;
import com.hl.staging.constants.ErrorConstant;
import com.hl.staging.entity.Result;
import com.hl.staging.entity.Version;

/**
 * 指令工具类
 *
 */
public class CMDHelp {

    /**
     * Serial device that nearly every command goes to; it is public and non-final, so reassigning
     * it redirects all later main-port commands.
     */
    public static String prot = DevicesConstant.DeviceList.MECHINE1.getDevice();
    public static String prot2 = DevicesConstant.DeviceList.MECHINE.getDevice();
    /**
     * Baud rate paired with prot; both come from the MECHINE1 device entry, so the two stay
     * consistent unless one is reassigned alone.
     */
    public static int baudrate = DevicesConstant.DeviceList.MECHINE1.getValue();
    //-------------------------指令编码----------------------------
    private static final String CMD_SENSOR_STATUS_CODE = "AA000430"; //获取传感器状态
    /**
     * Each command code is followed by its parameters and, in most methods, by CMD_VERIFY_CODE as
     * the last byte before sending.
     */
    private static final String CMD_OPEN_DOOR_CODE = "AA000527"; //打开舱门
    private static final String CMD_DOOR_STATUS_CODE = "AA00031D"; //获取舱门状态
    private static final String CMD_DO_SEAL_CODE = "AA000401"; //开始盖章
    /**
     * The turn-seal and dip codes share one value, and the mode byte after the slot tells them
     * apart: CMD_FAST_DO_SEAL sends "01", CMD_DIP_INKPAD sends "01" or "02", and CMD_TURN_SEAL
     * sends "03".
     */
    private static final String CMD_TURN_SEAL_CODE = "AA000524"; //章转面
    private static final String CMD_DIP_INKPAD_CODE = "AA000524"; //蘸水
    /**
     * Set and get seal ID are followed by "0" plus the slot number, so slot 3 becomes "03".
     */
    private static final String CMD_SET_SEAL_ID_CODE = "AA00050502"; //设置印章ID
    private static final String CMD_GET_SEAL_ID_CODE = "AA00050501"; //获取印章ID
    private static final String CMD_RESET_CODE = "AA00030407"; //复位
    /**
     * Already carries its trailing byte, so CMD_GET_MACHINE_STATUS sends it without appending
     * CMD_VERIFY_CODE.
     */
    private static final String CMD_GET_MACHINE_STATUS = "AA0004360133"; //获取版本信息
    /**
     * Sent as is by CMD_DEVICE_FREE, with no check code appended.
     */
    private static final String CMD_DEVICE_FREE = "AA00043901FF"; //检测外来物
    private static final String CMD_CLOSE_DEVICE = "AA00040100"; //失电
    //--------------------获取仪器信息---------------
    private static final String CMD_CMD_GET_M_INFO_CODE = "AA00052601"; //获取仪器信息
    /**
     * Same code as the instrument-info request; getPosition appends one of the slot bytes below,
     * while CMD_GET_M_INFO appends "01" or "02".
     */
    private static final String CMD_POSITION = "AA00052601";
    /**
     * Slot bytes for positions "1" to "5" in getPosition.
     */
    private static final String CMD_POSITION1 = "08";
    private static final String CMD_POSITION2 = "09";
    private static final String CMD_POSITION3 = "0A";
    private static final String CMD_POSITION4 = "0B";
    private static final String CMD_POSITION5 = "0C";
    /**
     * Sent unchanged by CMD_PAPER_STATUS, which appends nothing.
     */
    private static final String CMD_PAPER_STATUS = "AA0004300632"; //获取纸张状态
    //--------------------电源及电池设备------------------------
    public static final String CMD_GET_OUT_SOURCE = "AA000341FF";  //检测电源
    /**
     * Sent as is to the INFRARED device by getBattery.
     */
    public static final String CMD_GET_BATTERY_SOURCE = "AA000342FF";  //获取电池电量
    //--------------------仪器信息-------------------
    private static final String CMD_GET_INSTRUMENT_TYPE = "AA00045501FF";  //获取仪器类型
    //---------------------印泥------------------
    public static final String CMD_ADD_INKPAD = "AA000353";  //准备印泥
    //-----------------发送校验码----------------------
    private static final String CMD_VERIFY_CODE = "FF"; //校验码
    //-----------------发送位置----------------------
    private static final String CMD_USE_SEAL_POSITION = "AA000503"; //位置
    private static final String CMD_SEAL_PASTER = "AA000423";
    /**
     * Used by CMD_OPEN_DOOR when its argument is null; getDuration renders it as "0030".
     */
    private static final int DEFAULT_OPEN_DOOR_DURATION = 30;
    //--------------------蜂鸣器-------------------
    private static final String CMD_CONTRAL_BUZZER_CODE = "AA00061B"; //蜂鸣器控制
    //------------------打开蜂鸣器命令--------
    public static final String CMD_BUZZER_WRAN = "AA00061B01001E02";
    //------------------关闭蜂鸣器命令--------
    public static final String CMD_BUZZER_CLOSE = "AA00061B00001E03";
    //------------------音量
    private static final String CMD_VOLUME = "AA000551";

    /**
     * Log tag shared by all the methods here.
     */
    private static String TAG = "CMDHelper";


    /**
     * 检测物体
     *
     * @return
     */
    public static Result CMD_DEVICE_FREE() {
        // Any exception from the send or the parsing is caught and reported as a send error.
        try {
            String send = CMD_DEVICE_FREE;
            String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, send);
            // A reply of exactly ten characters counts as too short; longer replies are judged by
            // their fifth byte.
            if (recinfo.length() > 10) {
                if (recinfo.substring(8, 10).equals("00")) {
                    return Result.success(null);
                }
                return Result.error(ErrorConstant.ERROR, "错误");
            }
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        } catch (Exception e) {
            Log.e(TAG, "CMD_DEVICE_FREE_ERROR:" + e.toString());
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
    }

    /**
     * 发送废盖指令
     *
     * @return
     */
    public static Result CMD_CLOSE_DEVICE() {
        // Goes to the INFRARED device rather than prot, and there is no try block, so exceptions
        // from the send reach the caller.
        String send = CMD_CLOSE_DEVICE;
        send = send + CMD_VERIFY_CODE;
        String rec = SerialportHelper.sendMessageAndRceieve(DevicesConstant.DeviceList.INFRARED.getDevice(), DevicesConstant.DeviceList.INFRARED.getValue(), send);
        // Success here depends only on the reply length; no status byte is read.
        if (rec.length() < 10) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        return Result.success(null);
    }

    /**
     * 获取印章
     *
     * @param seal 印章位号
     */
    public static Result CMD_GET_SEAL_ID(int seal) {
        try {
            // "0" plus the slot gives one byte only for slots 0 to 9; slot 12 would give the three
            // characters "012".
            String cmd = CMD_GET_SEAL_ID_CODE + "0" + seal;
            String sendMsg = cmd + CMD_VERIFY_CODE;
            String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, sendMsg);
            // The reply needs at least 16 bytes: the seal ID sits in chars 20 to 28 and the status
            // byte in chars 28 to 30.
            if (recInfo.length() < 32) {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
            String status = recInfo.substring(28, 30);
            if (status.equalsIgnoreCase("00")) {
                String data = recInfo.substring(20, 28);
                return Result.success(data);
            }
            return Result.error(ErrorConstant.ERROR);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Reached only after an exception has been caught and logged.
        return Result.error(ErrorConstant.ERROR);
    }

    /**
     * 判断各个盒子里面都有公章，返回以逗号拼接的印章ID
     *
     * @return
     */
    public static Result CMD_GET_SEAL_ID_S(int sealNum) {
        // Slots are queried in order from 1 to sealNum and the IDs are stored at index slot minus
        // one, so the joined string keeps slot order.
        String[] rs = new String[sealNum];
        for (int i = 1; i <= sealNum; i++) {
            Result result = CMD_GET_SEAL_ID(i);
            if (result.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                rs[i - 1] = String.valueOf(result.getData());
            } else {
                // Stops at the first failing slot and returns that slot's own error, so later
                // slots are never queried.
                return result;
            }
        }
        // Joins, for example, "0A0B0C0D" and "01020304" into "0A0B0C0D,01020304"; with sealNum 0
        // the array is empty and the joined string is "".
        return Result.success(String.join(",", rs));
    }


    /**
     * 设置印章
     *
     * @param seal   印章位号
     * @param sealId 十六进制表示的印章ID
     * @return 结果
     */
    public static Result CMD_SET_SEAL_ID(int seal, String sealId) {
        // sealId is inserted as given, so the caller must supply it as hex characters of the
        // length the device expects.
        String msg = CMD_SET_SEAL_ID_CODE + "0" + seal + sealId + CMD_VERIFY_CODE;
        String result = SerialportHelper.sendMessageAndRceieve(prot, baudrate, msg);
        if (result.length() < 32) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        String status = result.substring(28, 30);
        if (status.equalsIgnoreCase("00")) {
            // On success this returns chars 12 to 28 of the reply (eight bytes), a wider slice
            // than the four bytes CMD_GET_SEAL_ID returns.
            return Result.success(result.substring(12, 28));
        }
        return Result.error(ErrorConstant.ERROR, "失败");
    }

    /**
     * Raw pass-through: no check code is appended and the reply string is returned unparsed.
     */
    public static String CMD_SEND_MESSAGE(String message) {
        return SerialportHelper.sendMessageAndRceieve(prot, baudrate, message);
    }

    /**
     * 获取传感器状态
     *
     * @return
     */
    public static Result CMD_SENSOR_STATUS(String typeName) {
        // typeName goes between the code and the check byte, so it must already be hex text.
        String sendMsg = CMD_SENSOR_STATUS_CODE + typeName + CMD_VERIFY_CODE;
        String recInfo = "";
        recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, sendMsg);
        if (recInfo.length() < 16) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        // The byte at chars 12 to 14 decides how the status byte at 10 to 12 is read.
        String length = recInfo.substring(12, 14);
        String status = recInfo.substring(10, 12);
        // With "01" only status "00" is a success (true), and any other status falls through to
        // the error; with "00", status "00" gives true and "01" gives false.
        if (length.equalsIgnoreCase("01")) {
            if (status.equalsIgnoreCase("00")) {
                return Result.success(true);
            }
        } else if (length.equalsIgnoreCase("00")) {
            if (status.equalsIgnoreCase("00")) {
                return Result.success(true);
            } else if (status.equalsIgnoreCase("01")) {
                return Result.success(false);
            }
        }
        return Result.error(ErrorConstant.ERROR, "获取失败");
    }


    /**
     * 舱门状态
     *
     * @return
     */
    public static Result CMD_DOOR_STATUS() {
        try {
            String send = CMD_DOOR_STATUS_CODE;
            send = send + CMD_VERIFY_CODE;
            String receive = SerialportHelper.sendMessageAndRceieve(prot, baudrate, send);
            // Needs at least six bytes; the door state is the fifth byte and the result flag the
            // sixth.
            if (receive.length() < 12) {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
            String strData = receive.substring(10, 12);
            String data = receive.substring(8, 10);
            // Flag "01" is a device error; flag "00" with state "00" gives false and any other
            // state gives true; any other flag ends in the generic error below.
            if (strData.equalsIgnoreCase("01")) {
                return Result.error(ErrorConstant.ERROR, "获取状态失败");
            } else if (strData.equalsIgnoreCase("00")) {
                if (data.equalsIgnoreCase("00")) {
                    return Result.success(false);
                } else {
                    return Result.success(true);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return Result.error(ErrorConstant.ERROR);
        }
        return Result.error(ErrorConstant.ERROR);
    }

    /**
     * 盖章
     *
     * @param seal     印章编号
     * @param useCount 盖章个数
     * @param pos      位置（非0时发送步进电机定位指令）
     */
    public static Result CMD_DO_SEAL(int seal, int useCount, int pos) {
        // The paper check runs first, so a move is never sent without paper in place.
        try {
            //校验纸张是否齐整
            Result paperResult = CMD_PAPER_STATUS();
            Log.e(TAG, "CMD_DO_SEAL: paperStatus:" + paperResult.getCode());
            if (!paperResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR5, "请放纸张");
            }
            // A non-zero pos returns the stepper result directly; with pos 0, or after a caught
            // exception, the method ends with the generic error result.
            if (pos != 0) {
                return CMD_SEND_STEP_POSITION(pos);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return Result.error(ErrorConstant.ERROR);

    }

    /**
     * 打开舱门
     *
     * @return 结果
     */
    public static Result CMD_OPEN_DOOR(Integer second) {
        // A null duration falls back to the default, so callers may omit the time.
        if (second==null){
            second = DEFAULT_OPEN_DOOR_DURATION;
        }
        // Four decimal digits from getDuration, for example 30 becomes "0030".
        String duration = getDuration(second);
        String sendMsg = CMD_OPEN_DOOR_CODE + duration + CMD_VERIFY_CODE;
        String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, sendMsg);
        if (recInfo.length() < 10) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        // The fifth byte is the status; "00" means the door command succeeded.
        String status = recInfo.substring(8, 10);
        if (status.equalsIgnoreCase("00")) {
            return Result.success(null);
        } else {
            return Result.error(ErrorConstant.ERROR, "开门失败");
        }
    }

    /**
     * 发送盖章指令
     *
     * @param seal     章盒号
     * @return
     */
    public static Result CMD_FAST_DO_SEAL(int seal) {
        // Turn with mode "01" goes first; its reply is overwritten by the next send without being
        // checked.
        String cmdTurnSeal = CMD_TURN_SEAL_CODE + "0" + seal + "01" + CMD_VERIFY_CODE;
        String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmdTurnSeal);
        String cmdDoSeal = CMD_DO_SEAL_CODE + "0" + seal + CMD_VERIFY_CODE;
        recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmdDoSeal);
        // Only the reply to the stamp command decides the result.
        if (recinfo.length() < 10) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        String strData = recinfo.substring(8, 10);
        if (strData.equals("00")) {
            return Result.success(null);
        } else {
            // Statuses "01" to "05" map to DO_SEAL_ERROR1 to 5; any other value maps to
            // DO_SEAL_ERROR6 with the raw status appended to its label.
            if (strData.equals("01")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR1);
            } else if (strData.equals("02")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR2);
            } else if (strData.equals("03")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR3);
            } else if (strData.equals("04")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR4);
            } else if (strData.equals("05")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR5);
            } else {
                return Result.error(ErrorConstant.DO_SEAL_ERROR6, ErrorConstant.DO_SEAL_ERROR6.getLabel() + strData);
            }
        }
    }


    /**
     * 蘸水
     *
     * @param seal    印章位号
     * @param inkpadN 指定印垫
     * @return
     */
    public static Result CMD_DIP_INKPAD(int seal, int inkpadN) {
        try {
            // The slot is checked by reading its seal ID first; any failure there, including a
            // send error, is reported as RESET_SEAL_EMPTY.
            Result rs = CMD_GET_SEAL_ID(seal);
            if (rs.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                String startPos = CMD_DIP_INKPAD_CODE;
                String messure = "0" + seal;
                String sendMsg = "";
                String m = "01";
                //指定印泥
                if (inkpadN != 0) {
                    m = "02";
                    sendMsg = startPos + messure + m + CMD_VERIFY_CODE;
                } else {
                    sendMsg = startPos + messure + m + CMD_VERIFY_CODE;
                }
                String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, sendMsg);
                // Logs both the sent command and the short reply to help trace communication
                // failures.
                if (recInfo.length() < 12) {
                    Log.e(TAG, String.format("CMD_DIP_INKPAD_sendMsg:%s,recInfo:%s", sendMsg, recInfo));
                    return Result.error(ErrorConstant.SEND_MSG_ERRPR);
                }
                String status = recInfo.substring(8, 10);
                if (status.equalsIgnoreCase("00")) {
                    return Result.success(null);
                } else if (status.equalsIgnoreCase("01")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR1);
                } else if (status.equalsIgnoreCase("02")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR2);
                } else if (status.equalsIgnoreCase("03")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR3);
                } else if (status.equalsIgnoreCase("04")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR4);
                } else if (status.equalsIgnoreCase("05")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR5);
                } else if (status.equalsIgnoreCase("06")) {
                    return Result.error(ErrorConstant.DIP_INKPAD_ERROR6);
                } else {
                    Log.e(TAG, String.format("CMD_DIP_INKPAD_sendMsg:%s,recInfo:%s", sendMsg, status));
                    return Result.error(ErrorConstant.ERROR);
                }
            } else {
                return Result.error(ErrorConstant.RESET_SEAL_EMPTY);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return Result.error(ErrorConstant.ERROR);
    }

    /**
     * 准备印泥
     *
     * @return
     */
    public static Result addInkPad() {
        String cmd = CMD_ADD_INKPAD;
        String msg = cmd + CMD_VERIFY_CODE;
        String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, msg);
        // Needs more than eleven characters; the success data is the SUCCESS constant itself
        // rather than null.
        if (recinfo.length() > 11) {
            if (recinfo.substring(8, 10).equals("00")) {
                return Result.success(ErrorConstant.SUCCESS);
            } else {
                return Result.error(ErrorConstant.ERROR, "添加印油准备失败，请重试");
            }
        } else {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
    }

    /**
     * 纸张齐整检测
     *
     * @return 成功表示纸张齐整
     */
    public static Result CMD_PAPER_STATUS() {
        String recinfo = "";
        String strData = "";
        try {
            String cmd2 = CMD_PAPER_STATUS;
            recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd2);
            // The reply must exceed 14 characters, since chars 12 to 14 hold the result flag and
            // 10 to 12 the paper state.
            if (recinfo.length() > 14) {
                strData = recinfo.substring(12, 14);
            } else {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
        } catch (Exception e) {
            Log.e(TAG, "CMD_PAPER_STATUS_ERROR:" + e.toString());
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        // A short reply or a caught exception returns a send error before this point.
        if (strData.equals("00")) {
            // Flag "00" means the paper state can be read; any other flag is forced to "02" so it
            // ends in the execution-error result.
            strData = recinfo.substring(10, 12);
        } else {
            strData = "02";
        }
        // State "01" means the paper is aligned (success); "00" means no paper, and CMD_DO_SEAL
        // turns any non-success into a please-place-paper error.
        if (strData.equals("01")) {
            return Result.success(null);
        } else if (strData.equals("00")) {
            return Result.error(ErrorConstant.ERROR, "请放纸张");
        }
        return Result.error(ErrorConstant.ERROR, "指令执行异常");
    }

    /**
     * 复位
     *
     * @return 结果
     */
    public static Result CMD_REST() {
        try {
            // Uses the overload with an extra argument of 125, where most commands use the
            // three-argument form.
            String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, CMD_RESET_CODE + CMD_VERIFY_CODE, 125);
            Log.e(TAG, "CMD_REST: recinfo:" + recinfo);
            if (recinfo.length() < 12) {
                Log.e(TAG, "CMD_REST_recinfo.length() < 12:" + recinfo);
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
            String status = recinfo.substring(8, 10);
            // Status "00" is success and "01" to "04" map to RESET_ERROR1 to 4; other values and
            // exceptions give ERROR.
            if (status.equalsIgnoreCase("00")) {
                return Result.success(null);
            } else if (status.equalsIgnoreCase("01")) {
                return Result.error(ErrorConstant.RESET_ERROR1);
            } else if (status.equalsIgnoreCase("02")) {
                return Result.error(ErrorConstant.RESET_ERROR2);
            } else if (status.equalsIgnoreCase("03")) {
                return Result.error(ErrorConstant.RESET_ERROR3);
            } else if (status.equalsIgnoreCase("04")) {
                return Result.error(ErrorConstant.RESET_ERROR4);
            } else {
                return Result.error(ErrorConstant.ERROR);
            }
        } catch (Exception e) {
            return Result.error(ErrorConstant.ERROR);
        }
    }


    /**
     * 章转面
     *
     * @param seal 印章编号
     */
    public static Result CMD_TURN_SEAL(int seal) {
        String pos = "0" + seal;
        // Mode "03" selects the turn on the shared code; for example slot 2 sends
        // "AA0005240203FF".
        String cmd = CMD_TURN_SEAL_CODE + pos + "03" + CMD_VERIFY_CODE;
        String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        // Needs at least six bytes; the status is the fifth byte and is included in the error
        // text.
        if (recInfo.length() < 12) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        String status = recInfo.substring(8, 10);
        if (status.equalsIgnoreCase("00")) {
            return Result.success(null);
        }
        return Result.error(ErrorConstant.ERROR, "转章发生错误，错误码为" + status);
    }


    /**
     * 获取仪器信息
     *
     * @return
     */
    public static Result CMD_GET_M_INFO() {
        String cmd_Set = CMD_CMD_GET_M_INFO_CODE + "01" + CMD_VERIFY_CODE;
        // Page "01" of the info is requested first; its reply must be at least 46 characters, with
        // status at chars 42 to 44.
        String recinfo1 = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd_Set, 50);
        if (recinfo1.length() < 46) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        String strData = recinfo1.substring(42, 44);
        String cmd_Set2 = CMD_CMD_GET_M_INFO_CODE + "02" + CMD_VERIFY_CODE;
        // Page "02" is sent even when page one failed; its status byte is not read, only its
        // length.
        String recinfo2 = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd_Set2, 50);
        if (strData.equalsIgnoreCase("00") && recinfo2.length() >= 46) {
            // Chars 10 to 42 of each page (16 bytes each) are joined into 64 hex characters and
            // decoded into up to 32 text characters.
            return Result.success(convertHexToString(recinfo1.substring(10, 42) + recinfo2.substring(10, 42)));
        } else {
            return Result.error(ErrorConstant.ERROR, "失败");
        }

    }

    public static Result CMD_CONTRAL_BUZZER_CLOSE() {
        // Mode "02" with duration "0000" switches the buzzer off.
        String msg = CMD_CONTRAL_BUZZER_CODE + "02" + "0000" + CMD_VERIFY_CODE;
        String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, msg);
        if (recinfo.length() < 12) {

            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        // The buzzer replies carry their status in the sixth byte (chars 10 to 12), not the fifth.
        String strData = recinfo.substring(10, 12);

        if (strData.equalsIgnoreCase("00")) {
            return Result.success(null);
        }
        return Result.error(ErrorConstant.ERROR, "关闭蜂鸣器失败");
    }

    /**
     * 打开蜂鸣器
     *
     * @param timeExit
     * @return
     */
    public static Result CMD_CONTRAL_BUZZER_OPEN(int timeExit) {
        // Mode "01" plus a four-digit duration, for example 5 becomes "0005".
        String duration = getDuration(timeExit);
        String cmd = CMD_CONTRAL_BUZZER_CODE + "01" + duration + CMD_VERIFY_CODE;
        String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        if (recinfo.length() < 12) {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
        String strData = recinfo.substring(10, 12);
        if (strData.equalsIgnoreCase("00")) {
            return Result.success(null);
        }
        return Result.error(ErrorConstant.ERROR, "打开蜂鸣器失败");
    }

    /**
     * 时长转换为四位字符串
     *
     * @param timeExit
     * @return
     */
    private static String getDuration(int timeExit) {
        // Pads to four decimal digits: 5 gives "0005", 45 "0045", 450 "0450", 4500 "4500".
        String duration = "";
        if (timeExit < 10) {
            duration = "000" + timeExit + "";
        }
        if (timeExit > 9 && timeExit < 100) {
            duration = "00" + timeExit;
        }

        if (timeExit > 99 && timeExit < 1000) {
            duration = "0" + timeExit;
        }
        if (timeExit > 999 && timeExit < 10000) {
            duration = timeExit + "";
        }
        // Values from 10000 to 65535 match no branch and yield "", while values above 65535 yield
        // the five characters "65535".
        if (timeExit > 65535) {
            duration = 65535 + "";
        }
        return duration;
    }


    //十六进制转字符
    public static String convertHexToString(String hex) {
        // Each pair of hex digits becomes one char with that code, for example "4142" gives "AB";
        // a non-hex pair throws NumberFormatException.
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
        }

        // The loop stops at length minus one, so an odd trailing digit is ignored; trim then drops
        // leading and trailing bytes at or below 0x20, such as padding zeros or spaces.
        return sb.toString().trim();
    }

    //十六进制转十进制数字串
    public static String convertHexToDecimalString(String hex) {
        // Decimal values are appended with no separator, for example "01020A00" gives "1" "2" "10"
        // "0", which is "12100".
        StringBuilder sb = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //append the decimal digits
            sb.append(decimal);
        }

        return sb.toString().trim();
    }


    /**
     * 电源检测
     *
     * @return
     */
    public static Result isPluggedIn() {
        try {
            String cmd = CMD_GET_OUT_SOURCE;
            // Goes to the INFRARED device with the 50 extra argument; the command already ends in
            // FF.
            String recinfo = SerialportHelper.sendMessageAndRceieve(DevicesConstant.DeviceList.INFRARED.getDevice(), DevicesConstant.DeviceList.INFRARED.getValue(), cmd, 50);
            if (recinfo.length() > 10) {
                Log.i("电源检测", recinfo);
                String msg = recinfo.substring(8, 10);
                // Fifth byte "01" means external power is present; any other value is
                // CHECK_PLUGGED_ERROR1.
                if (msg.equals("01")) {
                    return Result.success(null);
                }
                return Result.error(ErrorConstant.CHECK_PLUGGED_ERROR1);
            }
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return Result.error(ErrorConstant.ERROR);
        }
    }


    /**
     * 获取电量
     *
     * @return
     */
    public static Result getBattery() {
        try {
            String recinfo = SerialportHelper.sendMessageAndRceieve(DevicesConstant.DeviceList.INFRARED.getDevice(), DevicesConstant.DeviceList.INFRARED.getValue(), CMD_GET_BATTERY_SOURCE, 50);
            if (recinfo.length() > 10) {
                Log.i("检测电量", recinfo);
                // The fifth byte is passed to ByteUtil.hexStr2decimal, and its long result becomes
                // the success data.
                String strElectricity = recinfo.substring(8, 10);
                long electricity = ByteUtil.hexStr2decimal(strElectricity);
                Log.e(TAG, "run: getBattery=" + electricity);
                return Result.success(electricity);
            } else {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return Result.error(ErrorConstant.ERROR);
        }
    }

    /**
     * Returns true only for a non-empty string in which every character is 0-9, A-F or a-f; an
     * empty string returns false.
     */
    private static boolean isHexNumber(String cmd) {
        boolean flag = false;
        for (int i = 0; i < cmd.length(); i++) {
            char cc = cmd.charAt(i);
            if (cc == '0' || cc == '1' || cc == '2' || cc == '3' || cc == '4'
                    || cc == '5' || cc == '6' || cc == '7' || cc == '8'
                    || cc == '9' || cc == 'A' || cc == 'B' || cc == 'C'
                    || cc == 'D' || cc == 'E' || cc == 'F' || cc == 'a'
                    || cc == 'b' || cc == 'c' || cc == 'd' || cc == 'e'
                    || cc == 'f') {
            } else {
                // The first invalid character resets the flag and ends the scan, so a valid prefix
                // cannot make the result true.
                flag = false;
                break;
            }
            flag = true;
        }
        return flag;
    }


    /**
     * 获取版本号
     */
    public static Result CMD_GET_MACHINE_STATUS() {
        try {
            // Needs at least 26 characters; no status byte is checked before the versions are
            // read.
            String recinfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, CMD_GET_MACHINE_STATUS, 50);
            if (recinfo.length() >= 26) {
                // Hardware and software versions are four bytes each, at chars 10-18 and 18-26,
                // and each is rendered by convertHexToDecimalString.
                String hardwareVersion = recinfo.substring(10, 18);
                String softwareVersion = recinfo.substring(18, 26);

                // For example "00010002" becomes "0" "1" "0" "2", which is "0102".
                hardwareVersion = convertHexToDecimalString(hardwareVersion);
                softwareVersion = convertHexToDecimalString(softwareVersion);

                Version v = new Version();
                v.setHardwareVersion(hardwareVersion);
                v.setSoftwareVersion(softwareVersion);
                return Result.success(v);
            } else {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return Result.error(ErrorConstant.ERROR);
        }
    }

    /**
     * 友好名称
     *
     * @param position
     * @return
     */
    public static Result getPosition(String position) {
        String cmd = "";
        String msg = "";
        // Positions other than "1" to "5" leave "-1", which is inserted into the command
        // unchanged.
        String m = "-1";
        //1-第一个位置
        if (position.equals("1")) {
            m = CMD_POSITION1;
        }
        //2-第二个位置
        if (position.equals("2")) {
            m = CMD_POSITION2;
        }
        //3-第三个位置
        if (position.equals("3")) {
            m = CMD_POSITION3;
        }
        //4-第四个位置
        if (position.equals("4")) {
            m = CMD_POSITION4;
        }
        //5-第五个位置
        if (position.equals("5")) {
            m = CMD_POSITION5;
        }
        cmd = CMD_POSITION + m + CMD_VERIFY_CODE;
        msg = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        // The reply must exceed 44 characters; status is at chars 42 to 44 and the name in 16
        // bytes at chars 10 to 42.
        if (msg.length() > 44) {
            if (msg.substring(42, 44).equals("00")) {
                String m1 = msg.substring(10, 42);
                // A name made only of FF bytes is reported as a failure rather than decoded.
                if (m1.equals("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")) {
                    return Result.error(ErrorConstant.ERROR, "获取失败");
                }
                m1 = convertHexToString(m1);
                return Result.success(m1);
            } else {
                return Result.error(ErrorConstant.ERROR, "获取失败");
            }
        } else {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
    }


    /**
     * 胶章
     *
     * @param i
     * @return
     */
    public static Result CMD_SEAL_PATER(int i) {
        //章贴纸指令
        String cmd = CMD_SEAL_PASTER + "0" + i + CMD_VERIFY_CODE;
        // Starts empty so that a failed send still yields a success result carrying "".
        String msg = "";
        try {
            msg = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Always reports success, and the caller gets the raw reply to parse.
        return Result.success(msg);
    }

    /**
     * 获取仪器类型
     *
     * @return 结果
     */
    public static Result CMD_GET_INSTRUMENT_TYPE() {
        String cmd = CMD_GET_INSTRUMENT_TYPE;
        String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        // A short reply here gives ERROR, not SEND_MSG_ERRPR as in most other methods.
        if (recInfo.length() < 12) {
            return Result.error(ErrorConstant.ERROR);
        }
        String status = recInfo.substring(10, 12);
        // The device type is the fifth byte, returned as two hex characters, and the status is the
        // sixth.
        String devId = recInfo.substring(8, 10);
        if (status.equals("00")) {
            return Result.success(devId);
        }
        return Result.error(ErrorConstant.ERROR, "获取设备类型失败");

    }

    /**
     * 盖章
     *
     * @param seal     印章位号
     * @param position
     * @return
     */
    public static Result CMD_DO_SEAL(int seal, int position) {
        try {
            //校验纸张是否齐整
            Result paperResult = CMD_PAPER_STATUS();
            Log.e(TAG, "CMD_DO_SEAL: paperStatus:" + paperResult.getCode());
            // The paper check must pass before the stamp is sent, and any failure is reported as
            // DO_SEAL_ERROR5.
            if (!paperResult.getCode().equals(ErrorConstant.SUCCESS.getValue())) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR5, "请放纸张");
            }
            String cmd = CMD_DO_SEAL_CODE + "0" + seal;
            String sendMsg = cmd + CMD_VERIFY_CODE;
            String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, sendMsg);
            // Needs more than eleven characters; the status mapping matches CMD_FAST_DO_SEAL.
            if (recInfo.length() > 11) {
                String status = recInfo.substring(8, 10);
                if (status.equals("00")) {
                    return Result.success(null);
                } else if (status.equals("01")) {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR1);
                } else if (status.equals("02")) {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR2);
                } else if (status.equals("03")) {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR3);
                } else if (status.equals("04")) {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR4);
                } else if (status.equals("05")) {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR5);
                } else {
                    return Result.error(ErrorConstant.DO_SEAL_ERROR6, ErrorConstant.DO_SEAL_ERROR6.getLabel() + status);
                }
            } else {
                return Result.error(ErrorConstant.SEND_MSG_ERRPR);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return Result.error(ErrorConstant.ERROR);
        }
    }

    /**
     * 步进电机定位
     *
     * @param position 位置
     * @return 结果
     */
    public static Result CMD_SEND_STEP_POSITION(int position) {
        // The position is sent as two bytes, four lowercase hex digits, for example 20700 -> "50dc"
        // and 10 -> "000a".
        String cmd = CMD_USE_SEAL_POSITION + String.format("%04x", position) + CMD_VERIFY_CODE;
        // The four-digit form holds only 0 to 65535; a larger or negative position yields more hex
        // digits.
        String recInfo = SerialportHelper.sendMessageAndRceieve(prot, baudrate, cmd);
        if (recInfo.length() > 11) {
            String status = recInfo.substring(8, 10);
            if (status.equals("00")) {
                return Result.success(null);
            } else if (status.equals("01")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR1);
            } else if (status.equals("02")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR2);
            } else if (status.equals("03")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR3);
            } else if (status.equals("04")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR4);
            } else if (status.equals("05")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR5);
            } else if (status.equals("09")) {
                return Result.error(ErrorConstant.DO_SEAL_ERROR9);
            } else {
                return Result.error(ErrorConstant.DO_SEAL_ERROR6, ErrorConstant.DO_SEAL_ERROR6.getLabel() + status);
            }
        } else {
            return Result.error(ErrorConstant.SEND_MSG_ERRPR);
        }
    }

    /**
     * 调节蜂鸣器音量
     *
     * @param cycle  蜂鸣周期
     * @param volume 蜂鸣音量
     * @return
     */
    public static Result CMD_VOLUME_ABJUST(int cycle, int volume) {
        String volume_msg;
        // Volume is padded to two decimal digits, so 5 gives "05"; 100 or more gives three digits.
        if (volume < 10) {
            volume_msg = "0" + volume;
        } else {
            volume_msg = String.valueOf(volume);
        }
        // For example cycle 2 and volume 5 give "AA0005510205FF".
        String msg = CMD_VOLUME + "0" + cycle + volume_msg + CMD_VERIFY_CODE;
        // The reply is not inspected, so the method reports success even when the device did not
        // answer.
        SerialportHelper.sendMessageAndRceieve(prot, baudrate, msg);
        return Result.success(null);
    }
}

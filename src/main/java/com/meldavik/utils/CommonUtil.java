package com.meldavik.utils;

import android.util.Xml;

import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the liveness parameter XML (&lt;param&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/param&gt;)
 * into a CameraFaceConfig. On failure parseParamsXml returns false and sMessage tells why.
 */
public class CommonUtil {
    public static String sMessage = "";

    public static boolean parseParamsXml(String xml, CameraFaceConfig config) {
        sMessage = "";
        String actionList = null;
        String actionOrder = null;
        String name = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                } else if (event == XmlPullParser.TEXT && name != null) {
                    String value = parser.getText().trim();
                    if ("actionList".equals(name)) {
                        actionList = value;
                    } else if ("actionOrder".equals(name)) {
                        actionOrder = value;
                    } else {
                        setParam(config, name, value);
                    }
                }
                event = parser.next();
            }
        } catch (NumberFormatException e) {
            sMessage = "参数错误:" + name;
            return false;
        } catch (Exception e) {
            sMessage = "参数解析失败";
            return false;
        }
        if (actionList != null) {
            config.setActionList(actionList);
            config.setActionOrder(actionOrder);
            config.setCheckActionList(orderActions(actionList, actionOrder));
        }
        return true;
    }

    /**
     * Actions are single digits. The order lists digits to put first; '*' stands for the rest of
     * the list in its own order. For example list "1278" with order "21*" gives 2, 1, 7, 8.
     */
    private static List<Integer> orderActions(String actionList, String actionOrder) {
        List<Integer> actions = new ArrayList<>();
        String order = actionOrder == null || actionOrder.isEmpty() ? "*" : actionOrder;
        for (char c : order.toCharArray()) {
            if (c == '*') {
                for (char a : actionList.toCharArray()) {
                    addAction(actions, a);
                }
            } else if (actionList.indexOf(c) >= 0) {
                addAction(actions, c);
            }
        }
        return actions;
    }

    private static void addAction(List<Integer> actions, char c) {
        int action = Character.digit(c, 10);
        if (action >= 0 && !actions.contains(action)) {
            actions.add(action);
        }
    }

    private static void setParam(CameraFaceConfig config, String name, String value) {
        switch (name) {
            case "imgWidth":
                config.setImgWidth(Integer.parseInt(value));
                break;
            case "imgHeight":
                config.setImgHeight(Integer.parseInt(value));
                break;
            case "imgCompress":
                config.setImgCompress(Integer.parseInt(value));
                break;
            case "pupilDistMin":
                config.setDistanceEyesMin(Integer.parseInt(value));
                break;
            case "pupilDistMax":
                config.setDistanceEyesMax(Integer.parseInt(value));
                break;
            case "isAudio":
                config.setAudio("1".equals(value));
                break;
            case "timeOut":
                config.setTimeoutS(Long.parseLong(value));
                break;
            case "deviceIdx":
                config.setCameraId(Integer.parseInt(value));
                break;
            case "headLeft":
                config.setTurnLeftDegree(Integer.parseInt(value));
                break;
            case "headRight":
                config.setTurnRightDegree(Integer.parseInt(value));
                break;
            case "headLow":
                config.setNodDownDegree(Integer.parseInt(value));
                break;
            case "headHigh":
                config.setNodUpDegree(Integer.parseInt(value));
                break;
            case "eyeDegree":
                config.setCloseEyeDegree(Integer.parseInt(value));
                break;
            case "mouthDegree":
                config.setOpenMouthDegree(Integer.parseInt(value));
                break;
            case "shakeDegree":
                config.setShakeDegree(Integer.parseInt(value));
                break;
            case "confidence":
                config.setConfidence(Integer.parseInt(value));
                break;
            case "isLog":
                config.setLog("1".equals(value));
                break;
            default:
                break;
        }
    }
}

/*
 * Formats schedule data for display and builds the request for a schedule object's parameters.
 * getActiveDaysString turns a string of one-letter day codes into short day names, getTimeString
 * and extractTime read the "H,MM" time text in two ways, one for display and one as numbers with a
 * default, and createRequestParamMessage asks for the schedule keys in one REQUESTPARAMLIST
 * message.
 */
package com.garvovex.intellicenter2.presentation.modelPresentation;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMapper {

    public static String getActiveDaysString(String days) {
        // Any seven-character string counts as every day, without checking which letters it holds.
        if (days.length() == 7) {
            return "Every day";
        }

        List<String> res = new ArrayList<>();

        // Sun is inserted at the front and the other days appended in input order, so "MWU" gives
        // "Sun, Mon, Wed"; unknown letters are ignored and an empty string gives "".
        for (char c : days.toCharArray()) {
            switch (c) {
                case 'U':
                    res.add(0, "Sun");
                    break;
                case 'M':
                    res.add("Mon");
                    break;
                case 'T':
                    res.add("Tue");
                    break;
                case 'W':
                    res.add("Wed");
                    break;
                case 'R':
                    res.add("Thu");
                    break;
                case 'F':
                    res.add("Fri");
                    break;
                case 'A':
                    res.add("Sat");
                    break;
            }
        }

        return TextUtils.join(", ", res);
    }

    /**
     * Turns "H,MM" (24-hour) into 12-hour text. For example, "13,05" gives "1:05PM", "12,00" gives
     * "12:00PM" and "0,30" gives "12:30AM". Minutes are copied as written.
     */
    public static String getTimeString(String time) {
        try {
            String[] timeArr = time.split(",");
            int hour = Integer.valueOf(timeArr[0]);
            String amPm = hour < 12 ? "AM" : "PM";
            hour = hour > 12 ? hour - 12 : (hour == 0 ? 12 : hour);
            return String.format("%s:%s%s", hour, timeArr[1], amPm);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Parses "H,MM" into hour and minute numbers, for example "7,05" gives (7, 5); any failure,
     * including a missing minute part, falls back to 8:00.
     */
    public static Pair<Integer, Integer> extractTime(String time) {
        try {
            String[] timeArr = time.split(",");
            int hour = Integer.valueOf(timeArr[0]);
            int minutes = Integer.valueOf(timeArr[1]);
            return new Pair<>(hour, minutes);
        } catch (Exception e) {
            return new Pair<>(8, 0);
        }
    }

    /**
     * Requests the schedule keys for objName in a single RequestObject.
     */
    public static ObjectListMessage<RequestObject> createRequestParamMessage(String objName) {
        ObjectListMessage<RequestObject> requestFeatureParam = new ObjectListMessage<>();
        requestFeatureParam.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        paramList.add("TIME");
        paramList.add("TIMOUT");
        paramList.add("CIRCUIT");
        paramList.add("DNTSTP");
        paramList.add("SINGLE");
        paramList.add("STATUS");
        paramList.add("ACT");
        paramList.add("HNAME");
        paramList.add("DAY");
        paramList.add("VACFLO");
        paramList.add("SNAME");
        paramList.add("SUBTYP");
        paramList.add("OBJTYP");
        paramList.add("OBJNAM");
        paramList.add("MODE");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName(objName);
        requestObject.getKeys().addAll(paramList);
        requestFeatureParam.addToObjectList(requestObject);

        return requestFeatureParam;
    }
}

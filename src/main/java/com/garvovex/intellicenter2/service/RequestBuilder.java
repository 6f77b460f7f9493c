/*
 * Builds the request messages the app sends to the controller over its web socket connection, as
 * plain message objects for callers to send. Most are GETPARAMLIST messages: one asks for every
 * object of a type with a fixed set of identity keys; others ask for named objects with the keys
 * that getKeysForObject returns for their type, split into batches. Query requests carry only a
 * query name and sometimes an argument. buildEntityUpdateRequest reads the database's entity lists
 * and builds one notification request that names each object with the status keys to watch.
 */
package com.garvovex.intellicenter2.service;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestQuery;
import com.garvovex.intellicenter2.application.model.sockets.request.WebSocketRequest;
import com.garvovex.intellicenter2.application.model.sockets.request.WebSocketRequestWithTimeSince;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no state: every method is static and builds new message objects on each call, so callers can
 * change what they get back without affecting later calls.
 */
public class RequestBuilder {

  /**
   * The context must be an Activity whose application is a NextGenApplication, or the casts throw
   * ClassCastException.
   */
  private static NextGenDB getDB(Context context) {
    NextGenApplication application = (NextGenApplication) ((Activity) context).getApplication();
    return application.getDB();
  }

  // "{"command":"GETPARAMLIST","condition":"OBJTYP=BODY","objectList":[{"objnam":"ALL","keys":["OBJNAM","OBJTYP","SUBTYP"]}]}"
  public static ObjectListMessage<RequestObject> buildRequestObjectList(String type) {
    // Asks for a single object named ALL, filtered by the OBJTYP condition, with only the three
    // identity keys, so the reply covers every object of that type.
    ObjectListMessage<RequestObject> oListMessage = new ObjectListMessage<>();
    oListMessage.setCommand("GETPARAMLIST");
    oListMessage.setCondition("OBJTYP=" + type);
    List<String> keys = new ArrayList<>();
    keys.add("OBJNAM");
    keys.add("OBJTYP");
    keys.add("SUBTYP");
    RequestObject obj = new RequestObject();
    obj.setObjectName("ALL");
    obj.getKeys().addAll(keys);
    oListMessage.addToObjectList(obj);
    return oListMessage;
  }

  /**
   * Picks the entity list and the batch size from the type, then sends each stored object name
   * with that type's full key list from getKeysForObject.
   */
  public static ArrayList <ObjectListMessage<RequestObject>> buildRequestObjectData(String type, NextGenDB db) {
    List<Entity> entity = new ArrayList<>();
    // The default of 5 applies to BODY, PANEL and any type not matched below; an unknown type also
    // leaves the list empty, so the result is one message with no objects.
    int limit = 5;
    if (type.equals("BODY")) {
      entity = db.getAllBodies();
    } else if (type.equals("PANEL")) {
      entity = db.getAllPanels();
    } else if (type.equals("CIRCUIT")) {
      entity = db.getAllCircuits();
      limit = 30;
    } else if (type.equals("CIRCGRP")) {
      entity = db.getAllGroupCircuits();
      limit = 30;
    } else if (type.equals("PUMP")) {
      entity = db.getAllPumps();
      limit = 16;
    } else if (type.equals("PMPCIRC")) {
      entity = db.getAllPumpsAffect();
      limit = 30;
    } else if (type.equals("SCHED")) {
      entity = db.getAllSchedules();
      limit = 30;
    } else if (type.equals("HEATER")) {
      entity = db.getAllHeaters();
      limit = 10;
    } else if (type.equals("CHEM")) {
      entity = db.getAllChemistry();
      limit = 10;
    } else if (type.equals("SENSE")) {
      entity = db.getAllSensors();
      limit = 10;
    } else if (type.equals("VALVE")) {
      entity = db.getAllValves();
      limit = 10;
    } else if (type.equals("REMOTE")) {
      entity = db.getAllRemotes();
      limit = 10;
    }

    // Split the object names into messages of at most "limit" objects each
    ArrayList <ObjectListMessage<RequestObject>> oMessageList = new ArrayList<>();
    // count tracks how many names are in the current batch; once it reaches limit, the batch
    // becomes a message of its own.
    int count = 0;
    ArrayList <String> objNames = new ArrayList<>();
    for (Entity ent : entity) {
      String name;
      name = ent.getObjectName();

      objNames.add(name);
      count++;

      // For example, 65 circuits with limit 30 give full messages after the 30th and 60th names,
      // and the last 5 go into the trailing message below.
      if (count >= limit) {
        ObjectListMessage<RequestObject> oListMessage = new ObjectListMessage<>();
        oListMessage.setCommand("GETPARAMLIST");
        oListMessage.setCondition("OBJTYP=" + type);
        ArrayList<RequestObject> reqObjs = buildRequestObjects(objNames, type);
        for (RequestObject reqObj:reqObjs)
          oListMessage.addToObjectList(reqObj);
        oMessageList.add(oListMessage);
        // A new list and a zero count start the next batch, so no name is sent twice.
        objNames = new ArrayList<>();
        count = 0;
      }
    }

    // The trailing message is always appended, even when no names are left. With 60 circuits and
    // limit 30, the result is three messages, and the last has an empty object list.
    ObjectListMessage<RequestObject> oListMessage = new ObjectListMessage<>();
    oListMessage.setCommand("GETPARAMLIST");
    oListMessage.setCondition("OBJTYP=" + type);
    ArrayList<RequestObject> reqObjs = buildRequestObjects(objNames, type);
    for (RequestObject reqObj:reqObjs)
      oListMessage.addToObjectList(reqObj);
    oMessageList.add(oListMessage);

    return oMessageList;
  }

  /**
   * Returns one RequestObject per name, in input order; an empty name list gives an empty result.
   */
  public static ArrayList<RequestObject> buildRequestObjects(ArrayList <String> objectNames, String type) {
    ArrayList<RequestObject> reqList = new ArrayList<>();
    for (String objName : objectNames)  {
      RequestObject obj = new RequestObject();
      obj.setObjectName(objName);
      // Every object in the call shares the same type, so each gets an identical key list, copied
      // into its own key collection.
      List <String> keys = getKeysForObject(type);
      obj.getKeys().addAll(keys);
      reqList.add(obj);
    }
    return reqList;
  }

  /**
   * Maps an object type to the parameter keys to request for it. The types are matched with an
   * exact, case-sensitive string switch, and a null type throws NullPointerException.
   */
  public static List<String> getKeysForObject(String type) {
    String[] stringList;
    switch (type)  {
      case "PANEL":
        stringList = new String[]{"OBJNAM", "SNAME", "OBJTYP", "SUBTYP", "PANID"};
        break;
      case "BODY":
        stringList = new String[]{"OBJNAM", "SNAME", "FILTER", "TEMP", "LOTMP", "HITMP", "OBJTYP","SUBTYP", "SHOMNU", "LISTORD", "VOL",
                "MANUAL", "PRIM", "SEC", "ACT1", "ACT2", "ACT3", "ACT4", "SHARE", "HTMODE", "MODE", "HEATER", "HTSRC"};
        break;
      case "PUMP":
        stringList = new String[]{"OBJNAM", "OBJTYP", "BODY", "SHARE", "STATIC", "LISTORD", "SUBTYP","HNAME", "SNAME",
                "CIRCUIT", "RPM", "GPM", "PWR", "STATUS", "PRIMTIM", "SYSTIM", "ABSMAX",
                "ABSMIN", "MAX", "MIN", "MINF", "MAXF", "SETTMP", "SETTMPNC", "PRIMFLO", "COMUART", "PRIOR", "VER"};
        break;
      case "HEATER":
        stringList = new String[]{"OBJNAM", "OBJREV", "OBJTYP","SUBTYP", "STATIC", "LISTORD", "PARENT", "BODY","SHARE","SNAME",
                "HNAME", "RLY", "DLY", "COMUART", "START", "STOP", "STATUS", "PERMIT", "SHOMNU", "COOL", "ACT", "HTMODE", "TIME", "BOOST"};
        break;
      case "CHEM":
        stringList = new String[]{
                "OBJNAM", "OBJTYP", "SUBTYP", "LISTORD", "COMUART",
                "COMPSPI", "ASSIGN", "BODY", "SHARE", "DEVCONN", "PRIM",
                "SEC", "TIMOUT", "SUPER", "ABSMAX",
                "SNAME", "SALT", "PHSET", "ORPSET",
                "PHTNK", "ORPTNK", "CALC", "CYACID",
                "ALK", "ORPVAL", "PHVAL", "PHFEED",
                "ORPFEED", "SINDEX", "PHLO", "PHHI",
                "ORPLO", "ORPHI", "QUALTY", "USAGE",
                "CHLOR"};
        break;
      case "SENSE":
        stringList = new String[]{"OBJNAM", "OBJTYP", "PROBE", "STATUS", "SUBTYP", "LISTORD", "SNAME"};
        break;
      case "VALVE":
        stringList = new String[]{"OBJNAM", "SNAME", "OBJTYP","SUBTYP","CIRCUIT", "DLY", "LISTORD", "STATIC","COUNT"};
        break;
      case "REMOTE":
        stringList = new String[]{"OBJNAM", "ENABLE", "SNAME", "OBJTYP","STATIC", "BODY", "PUMP", "COMUART", "LISTORD","BUTTONS"};
        break;
      case "SCHED":
        stringList = new String[]{"OBJNAM", "OBJTYP", "LISTORD", "CIRCUIT", "HNAME", "SNAME", "TIME", "VACFLO", "TIMOUT",
                "ACT", "STATUS", "LOTMP", "HITMP", "COOLING", "DNTSTP", "SINGLE", "HEATER", "DAY", "UPDATE", "START", "STOP", "MODE"};
        break;
      case "CIRCUIT":
        stringList = new String[]{"STATUS", "MODE", "LISTORD", "USAGE", "ACT", "FREEZE", "LIMIT", "USE", "MANUAL", "FEATR", "DNTSTP", "CHILD",
                "HNAME", "SNAME", "RLY", "OBJNAM", "OBJTYP", "SHOMNU", "TIME", "TIMOUT", "SOURCE", "SUBTYP", "BODY","PARENT", "SELECT", "STATIC"};
        break;
      case "CIRCGRP":
        stringList = new String[]{"OBJNAM", "OBJTYP", "PARENT", "ACT", "CIRCUIT", "SELECT"};
        break;
      case "PMPCIRC":
        stringList = new String[]{"OBJNAM", "OBJTYP", "PARENT", "STATIC", "LISTORD", "CIRCUIT","SPEED", "BOOST", "SELECT"};
        break;
      case "SECURITY":
        stringList = new String[]{"OBJNAM", "SNAME", "ENABLE", "PASSWRD", "SHOMNU", "TIMOUT"};
        break;
      case "PERMIT":
        stringList = new String[]{"OBJNAM", "SNAME", "OBJTYP", "PASSWRD", "ENABLE", "TIMOUT", "SHOMNU"};
        break;
      case "FRZ":
        stringList = new String[]{"STATUS", "SUBTYP", "OBJTYP"};
        break;
      case "SYSTEM":
        stringList = new String[]{"VER", "MODE", "ZIP", "TIMZON", "PROPNAME", "NAME", "ADDRESS", "CITY", "STATE", "PHONE", "PHONE2", "EMAIL",
                "EMAIL2", "COUNTRY", "PHONE", "LOCX", "LOCY", "AVAIL", "SERVICE", "UPDATE", "IN", "VALVE", "HEATING", "FRZ"};
        break;
      case "REMCIRC":
        stringList = new String[]{"OBJNAM", "OBJTYP", "STATIC", "PARENT", "CIRCUIT", "LISTORD"};
        break;
      case "STAMSG":
        stringList = new String[]{"OBJNAM", "OBJREV", "OBJTYP", "PARENT", "MODE", "SNAME", "COUNT", "PARTY", "SINDEX", "TIME", "ALARM", "SHOMNU"};
        break;
      case "EXTINSTR":
        stringList = new String[]{"OBJNAM", "SNAME", "OBJTYP", "SUBTYP", "STATUS", "NORMAL", "BODY"};
        break;
      case "CHILD":
        stringList = new String[]{"OBJNAM", "LISTORD", "OBJTYP", "PARENT", "CIRCUIT"};
        break;
      case "HCOMBO":
        stringList = new String[]{"OBJNAM", "OBJTYP", "PARENT", "USE", "SNAME"};
        break;
      case "STATUS_MASTER":
        stringList = new String[]{"OBJNAM", "OBJREV", "OBJTYP", "STATIC", "RESET", "ACT", "BADGE",
                "PARTY", "ALARM", "ROYAL", "ALARM", "SHOMNU"};
        break;
      case "SYSTIM":
        stringList = new String[]{"OBJNAM", "OBJTYP", "LOCX", "LOCY", "CLK24A", "TIMZON", "DLSTIM"};
        break;
      // Any type not listed falls back to the same three identity keys that buildRequestObjectList
      // uses.
      default:
        stringList = new String[]{"OBJNAM", "OBJTYP", "SUBTYP"};
        break;
    }
    // Arrays.asList returns a fixed-size list backed by the array, so callers must copy it, as
    // buildRequestObjects does with addAll, rather than add to it.
    return Arrays.asList(stringList);
  }

  /**
   * Uses raw types. It asks for all PERMIT objects with the same seven keys as the PERMIT case of
   * getKeysForObject, in a different order.
   */
  public static ObjectListMessage buildRequestAllSecurityRoles() {
    ObjectListMessage objListMessage = new ObjectListMessage();
    objListMessage.setCommand("GETPARAMLIST");
    objListMessage.setCondition("OBJTYP=PERMIT");
    List<String> keys = new ArrayList<>();
    keys.add("OBJNAM");
    keys.add("SNAME");
    keys.add("OBJTYP");
    keys.add("SHOMNU");
    keys.add("PASSWRD");
    keys.add("ENABLE");
    keys.add("TIMOUT");
    RequestObject obj = new RequestObject();
    obj.setObjectName("ALL");
    obj.getKeys().addAll(keys);
    objListMessage.addToObjectList(obj);
    return objListMessage;
  }

  /**
   * Unlike the ObjectListMessage builders, these WebSocketRequest builders set no condition; the
   * RequestObject factory methods choose the object and its keys.
   */
  public static WebSocketRequest buildRequestSecurity(){
    WebSocketRequest request = new WebSocketRequest();
    request.setCommand("GETPARAMLIST");
    request.getObjectList().add(RequestObject.buildRequestSecurity());
    return request;
  }

  public static WebSocketRequest buildRequestGuestsSecurity(){
    WebSocketRequest request = new WebSocketRequest();
    request.setCommand("GETPARAMLIST");
    request.getObjectList().add(RequestObject.buildRequestGuestsSecurity());
    return request;
  }

  /**
   * bodyName is passed unchanged to the RequestObject factory.
   */
  public static WebSocketRequest buildRequestDelayDetails(String bodyName) {
    WebSocketRequest request = new WebSocketRequest();
    request.setCommand("GETPARAMLIST");
    request.getObjectList().add(RequestObject.buildRequestDelayDetails(bodyName));
    return request;
  }

  public static WebSocketRequest buildRequestSystemPreferences(){
    WebSocketRequest request = new WebSocketRequest();
    request.setCommand("GETPARAMLIST");
    request.getObjectList().add(RequestObject.buildRequestPreferences());
    return request;
  }

  /**
   * Query requests set only the query name, with no object list or keys.
   */
  public static RequestQuery buildRequestConfiguration() {
    RequestQuery request = new RequestQuery();
    request.setQueryName("GETCONFIGURATION");
    return request;
  }

  public static RequestQuery buildRequestHardwareDefintion() {
    RequestQuery request = new RequestQuery();
    request.setQueryName("GETHARDWAREDEFINITION");
    return request;
  }

  /**
   * Same query name as buildRequestHardwareDefintion; the only difference is that the serial is
   * sent as the query's arguments.
   */
  public static RequestQuery buildRequestHardwareDefintionAWS(String serial) {
    RequestQuery request = new RequestQuery();
    request.setQueryName("GETHARDWAREDEFINITION");
    request.setArguments(serial);
    return request;

  }
  public static RequestQuery buildRequestActiveStatusMessages(){
    RequestQuery request = new RequestQuery();
    request.setQueryName("GETACTIVESTATUSMESSAGES");
    return request;
  }

  public static RequestQuery createRemotesRequest() {
    RequestQuery request = new RequestQuery();
    request.setQueryName("GETREMOTES");
    return request;
  }


  /**
   * Build a notification request for the status keys of the system objects and of the
   * entities stored in the database.
   * @return WebSocketRequestWithTimeSince the resulting message
   */

  public static WebSocketRequestWithTimeSince buildEntityUpdateRequest(NextGenDB db) {
    // The request starts from the notification factory, and objects are then appended in the order
    // the code adds them.
    WebSocketRequestWithTimeSince request = WebSocketRequestWithTimeSince.buildNotificationRequest();
    RequestObject obj = new RequestObject();
    // A fixed object name that is not read from the database, sent with system-level keys.
    obj.setObjectName("_5451");
    obj.addKey("FRZ");
    obj.addKey("VACFLO");
    obj.addKey("VACTIM");
    obj.addKey("MANHT");
    obj.addKey("MODE");
    obj.addKey("SERVICE");
    obj.addKey("UPDATE");
    obj.addKey("IN");
    request.addToObjectList(obj);

    // One object per stored body, each with the same sixteen temperature, heating and status keys.
    List<Entity> bodies = db.getAllBodies();

    for(Entity body: bodies){
      RequestObject bodyObj = new RequestObject();
      bodyObj.setObjectName(body.getObjectName());
      bodyObj.addKey("TEMP");
      bodyObj.addKey("LSTTMP");
      bodyObj.addKey("HITMP");
      bodyObj.addKey("LOTMP");
      bodyObj.addKey("STATUS");
      bodyObj.addKey("HEATER");
      bodyObj.addKey("MANUAL");
      bodyObj.addKey("PRIM");
      bodyObj.addKey("SEC");
      bodyObj.addKey("ACT1");
      bodyObj.addKey("ACT2");
      bodyObj.addKey("ACT3");
      bodyObj.addKey("ACT4");
      bodyObj.addKey("HTSRC");
      bodyObj.addKey("HTMODE");
      bodyObj.addKey("MODE");
      request.addToObjectList(bodyObj);
    }

    List<Entity> schedules = db.getAllSchedules();

    for(Entity schedule: schedules) {
      RequestObject scheduleObj = new RequestObject();
      scheduleObj.setObjectName(schedule.getObjectName());
      scheduleObj.addKey("STATUS");
      scheduleObj.addKey("OBJTYP");
      scheduleObj.addKey("ACT");
      scheduleObj.addKey("HEATER");
      scheduleObj.addKey("LOTMP");
      scheduleObj.addKey("HITMP");
      scheduleObj.addKey("MODE");
      request.addToObjectList(scheduleObj);
    }

      // Features get only STATUS and MODE.
      List<Entity> features = db.getAllFeatures();
      for (Entity cir : features) {
        RequestObject cirObj = new RequestObject();
        cirObj.setObjectName(cir.getObjectName());
        cirObj.addKey("STATUS");
        cirObj.addKey("MODE");
        request.addToObjectList(cirObj);
      }

    // Lights and light groups
        List<Entity> lights = db.getAllLights();
        // Light groups are appended to the lights list, so lights and groups are requested with
        // the same seven keys.
        lights.addAll(db.getAllLightGroups());

        for (Entity light : lights)  {
          RequestObject cirObj = new RequestObject();
          cirObj.setObjectName(light.getObjectName());
          cirObj.addKey("STATUS");
          cirObj.addKey("MODE");
          cirObj.addKey("USE");
          cirObj.addKey("LIMIT");
          cirObj.addKey("SWIM");
          cirObj.addKey("SET");
          cirObj.addKey("SYNC");
          request.addToObjectList(cirObj);
        }

      List<Entity> heaters = db.getAllHeaters();
      for (Entity heater : heaters) {
        RequestObject heaterObj = new RequestObject();
        heaterObj.setObjectName(heater.getObjectName());
        heaterObj.addKey("STATUS");
        heaterObj.addKey("BODY");
        heaterObj.addKey("SUBTYP");
        heaterObj.addKey("PERMIT");
        heaterObj.addKey("TIMOUT");
        heaterObj.addKey("SHOMNU");
        heaterObj.addKey("READY");
        request.addToObjectList(heaterObj);
      }

      // Every stored circuit is requested for STATUS alone. An object returned by more than one of
      // these queries is added once per query, with that query's keys, and nothing removes the
      // repeats.
      List<Entity> circuits = db.getAllCircuits();
      for (Entity cir : circuits) {
        RequestObject cirObj = new RequestObject();
        cirObj.setObjectName(cir.getObjectName());
        cirObj.addKey("STATUS");
        request.addToObjectList(cirObj);
      }

      // Add freeze protection
      List<Entity> frzS = db.getCircuitsBySubType("FRZ");
      for (Entity fr : frzS) {
        RequestObject cirObj = new RequestObject();
        cirObj.setObjectName(fr.getObjectName());
        cirObj.addKey("STATUS");
        request.addToObjectList(cirObj);
      }

      // Two more fixed-name objects follow; their keys are given here directly and are not taken
      // from getKeysForObject.
      RequestObject sense = new RequestObject();
      sense.setObjectName("_A135");
      sense.addKey("OBJTYP");
      sense.addKey("SUBTYP");
      sense.addKey("STATUS");
      sense.addKey("PROBE");
      sense.addKey("CALIB");
      request.addToObjectList(sense);

      RequestObject remO = new RequestObject();
      remO.setObjectName("_57A7");
      remO.addKey("OBJTYP");
      remO.addKey("BADGE");
      remO.addKey("PARTY");
      remO.addKey("ROYAL");
      remO.addKey("SHOMNU");
      request.addToObjectList(remO);

      // Each pump is asked for its circuit, power, speed, flow and priority keys.
      List<Entity> pumps = db.getAllPumps();
      for (Entity pump : pumps) {
        RequestObject pmp = new RequestObject();
        pmp.setObjectName(pump.getObjectName());
        pmp.addKey("CIRCUIT");
        pmp.addKey("SUBTYP");
        pmp.addKey("STATUS");
        pmp.addKey("PWR");
        pmp.addKey("RPM");
        pmp.addKey("GPM");
        pmp.addKey("PRIM");
        pmp.addKey("PRIOR");
        request.addToObjectList(pmp);
      }
      // Entries from getAllPumpsAffect get only SPEED and SELECT.
      List<Entity> pCircuits = db.getAllPumpsAffect();
      for (Entity pCir : pCircuits) {
        RequestObject pmp = new RequestObject();
        pmp.setObjectName(pCir.getObjectName());
        pmp.addKey("SPEED");
        pmp.addKey("SELECT");
        request.addToObjectList(pmp);
      }

      // Each chemistry object gets twenty-three keys, a subset of the CHEM list in
      // getKeysForObject.
      List<Entity> chems = db.getAllChemistry();

      for (Entity chem : chems) {
        RequestObject chm = new RequestObject();
        chm.setObjectName(chem.getObjectName());
        chm.addKey("SALT");
        chm.addKey("PRIM");
        chm.addKey("SEC");
        chm.addKey("SUPER");
        chm.addKey("SHARE");
        chm.addKey("BODY");
        chm.addKey("COMUART");
        chm.addKey("TIMOUT");
        chm.addKey("PHSET");
        chm.addKey("ORPSET");
        chm.addKey("PHTNK");
        chm.addKey("ORPTNK");
        chm.addKey("CALC");
        chm.addKey("CYACID");
        chm.addKey("ALK");
        chm.addKey("ORPVAL");
        chm.addKey("PHVAL");
        chm.addKey("SINDEX");
        chm.addKey("PHLO");
        chm.addKey("PHHI");
        chm.addKey("ORPLO");
        chm.addKey("ORPHI");
        chm.addKey("CHLOR");
        request.addToObjectList(chm);
      }

    // The request ends with three fixed-name objects for clock, source and override keys, added
    // after all database entities.
    RequestObject sstim = new RequestObject();
    sstim.setObjectName("_C10C");
    sstim.addKey("MIN");
    sstim.addKey("DAY");
    sstim.addKey("CLK24A");
    sstim.addKey("TIMZON");
    sstim.addKey("LOCX");
    sstim.addKey("LOCY");
    sstim.addKey("DLSTIM");
    request.addToObjectList(sstim);

    RequestObject fireCfg = new RequestObject();
    fireCfg.setObjectName("_C105");
    fireCfg.addKey("OBJTYP");
    fireCfg.addKey("SOURCE");
    request.addToObjectList(fireCfg);

    RequestObject maovr = new RequestObject();
    maovr.setObjectName("_CFEA");
    maovr.addKey("OBJNAM");
    maovr.addKey("OBJTYP");
    maovr.addKey("MANOVR");
    request.addToObjectList(maovr);

    // With an empty database, the request holds only the six fixed-name objects.
    return request;
  }
}

/*
 * Answers summary questions about the controller's schedules using the application database. Each
 * counting method first reads the system entity's VACFLO parameter. When it is ON, the method
 * works on the vacation schedules; otherwise it works on the non-vacation ones. A schedule is
 * active when its ACT parameter is ON. It is running when it is active and the entity named by its
 * CIRCUIT parameter has STATUS ON. Nothing is cached, so each call reads the database again.
 */
package com.garvovex.intellicenter2.presentation.settings.schedules;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.List;

public class Schedules {

  /**
   * Must be an Activity, because getDB casts it to reach the application; any other Context fails
   * with a ClassCastException.
   */
  Context context;

  public Schedules(Context context) {
    this.context = context;
  }

  private NextGenDB getDB() {
    return ((NextGenApplication) ((Activity) context).getApplication()).getDB();
  }

  public boolean isVacationModeActive() {

    Entity system = getDB().getSystem();

    // With no system entity, vacation mode counts as off, so the non-vacation schedules are used.
    if (system == null) {
      return false;
    }
    // A missing VACFLO reads as OFF, so only the exact value ON turns vacation mode on.
    String vacFlo = system.getParamString("VACFLO", "OFF");

    return vacFlo.equals("ON");

  }

  public int getTotalSchedules() {
    List<Entity> allSchedules = new ArrayList<>();

    if (isVacationModeActive()) {
      allSchedules = getDB().getVacationSchedules();
    } else {
      allSchedules = getDB().getNonVacationSchedules();
    }


    return allSchedules.size();
  }

  public int getActiveSchedules() {
    List<Entity> allSchedules = new ArrayList<>();
    if (isVacationModeActive()) {
      allSchedules = getDB().getVacationSchedules();
    } else {
      allSchedules = getDB().getNonVacationSchedules();
    }

    int count = 0;
    for (Entity schedules : allSchedules) {

      String active = schedules.getParamString("ACT", "OFF");
      if (active.equals("ON")) {
        count++;
      }
    }
    return count;
  }

  public int getRunningSchedules() {
    List<Entity> allSchedules = new ArrayList<>();
    if (isVacationModeActive()) {
      allSchedules = getDB().getVacationSchedules();
    } else {
      allSchedules = getDB().getNonVacationSchedules();
    }

    int count = 0;
    for (Entity schedules : allSchedules) {

      String active = schedules.getParamString("ACT", "OFF");
      String type = schedules.getParamString("CIRCUIT", "");
      // A schedule whose circuit has no matching entity is skipped and never counted. This
      // includes a schedule with no CIRCUIT parameter, which looks up an empty name.
      Entity nextEntity = getDB().getEntityByObjectName(type);
      if (nextEntity == null) {
        continue;
      }
      String onOff;
      onOff = nextEntity.getParamString("STATUS", "OFF");
      boolean inrunning = onOff.equals("ON");
      // Example: ACT ON with circuit STATUS OFF is active but not running; it adds nothing here,
      // though getActiveSchedules counts it.
      if (inrunning && active.equals("ON")) {
        count++;
      }
    }
    return count;
  }


  /**
   * Does not check vacation mode; it judges only the given schedule and returns false when its
   * circuit cannot be found.
   */
  public boolean isScheduleRunning(Entity schedule) {
    String type = schedule.getParamString("CIRCUIT", "");
    Entity nextEntity = getDB().getEntityByObjectName(type);
    if (nextEntity == null) {
      return false;
    }
    String onOff = nextEntity.getParamString("STATUS", "OFF");
    boolean active = schedule.getParamString("ACT", "OFF").equals("ON");
    boolean inrunning = onOff.equals("ON");

    if (inrunning && active) {
      return true;
    } else {
      return false;
    }

  }

  public boolean isScheduleActive(Entity schedule) {

    String vacFlo = schedule.getParamString("ACT", "OFF");

    return vacFlo.equals("ON");

  }

}

/*
 * Builds process descriptions for crash reports from Android process data. getRunningProcesses
 * asks the ActivityManager for running app processes, keeps those with the app's uid, and maps
 * each one to a ProcessDetails. Its default flag is true for the entry named like the
 * application's processName. getCurrentProcess picks the entry whose pid equals Process.myPid().
 * If none matches, it builds one from the OS process name through the mask helper. Every builder
 * ends in buildProcessInfo.
 */
package app.crashlytics;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import reportmodel.CrashReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import collections.CollectionUtils;
import intrinsics.Checks;

public final class ProcessInfoHelper {
  /**
   * Single shared instance; the private constructor prevents any other.
   */
  public static final ProcessInfoHelper instance = new ProcessInfoHelper();

  private ProcessInfoHelper() {
  }

  /**
   * Uses Process.myProcessName on Android 13 and later and Application.getProcessName on Android 9
   * to 12. Older versions, or a null from the Android 9 call, yield an empty string.
   */
  private final String getProcessName() {
    String processName = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      processName = Process.myProcessName();
      Checks.checkNotNullExpressionValue(processName, "{\n      Process.myProcessName()\n    }");
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      processName = Application.getProcessName();
    }

    return processName == null ? "" : processName;
  }

  public final CrashReport.Session.Event.Application.ProcessDetails createProcessInfo(String processName, int pid, int importance) {
    Checks.checkNotNullParameter(processName, "processName");
    // Mask 8 only forces isDefaultProcess to false, so pid and importance pass through. For
    // example, createProcessInfo("app", 42, 100) gives pid 42, importance 100 and default false.
    return buildProcessInfoDefaults(this, processName, pid, importance, false, 8, null);
  }

  public final CrashReport.Session.Event.Application.ProcessDetails buildProcessInfo(String processName, int pid, int importance, boolean isDefaultProcess) {
    Checks.checkNotNullParameter(processName, "processName");
    CrashReport.Session.Event.Application.ProcessDetails processDetails = CrashReport.Session.Event.Application.ProcessDetails
            .builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build();
    Checks.checkNotNullExpressionValue(processDetails, "builder()\n      .setProc…ltProcess)\n      .build()");
    return processDetails;
  }

  // Bits 2, 4 and 8 of the mask replace pid, importance and isDefaultProcess with their defaults.
  public static CrashReport.Session.Event.Application.ProcessDetails buildProcessInfoDefaults(ProcessInfoHelper helper, String processName, int pid, int importance, boolean isDefaultProcess, int mask, Object marker) {
    // Bit value 1 is never tested, so processName is always passed through as given.
    if ((mask & 2) != 0) {
      pid = 0;
    }

    if ((mask & 4) != 0) {
      importance = 0;
    }

    if ((mask & 8) != 0) {
      isDefaultProcess = false;
    }

    return helper.buildProcessInfo(processName, pid, importance, isDefaultProcess);
  }

  public final List getRunningProcesses(Context context) {
    Checks.checkNotNullParameter(context, "context");
    int uid = context.getApplicationInfo().uid;
    String currentProcessName = context.getApplicationInfo().processName;
    Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager activityManager = service instanceof ActivityManager ? (ActivityManager) service : null;
    // A missing ActivityManager or a null result both lead to an empty list, so the method returns
    // an empty list instead of failing.
    List processInfoList = activityManager != null ? activityManager.getRunningAppProcesses() : null;
    if (processInfoList == null) {
      processInfoList = CollectionUtils.emptyList();
    }

    List list = processInfoList;
    // Null entries are dropped first, so the casts and field reads below never see null.
    Iterable processes = (Iterable) CollectionUtils.filterNotNull((Iterable) list);
    Collection sameUidProcesses = new ArrayList();
    Iterator iterator = processes.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      RunningAppProcessInfo info = (RunningAppProcessInfo) element;
      // Keeps only processes running under the same Linux uid as this application.
      if (info.uid == uid) {
        sameUidProcesses.add(element);
      }
    }

    Iterable filteredProcesses = (List) sameUidProcesses;
    // The argument is only an initial capacity; the list grows as needed.
    Collection processDetailsList = new ArrayList(CollectionUtils.sizeOrDefault(filteredProcesses, 10));
    iterator = filteredProcesses.iterator();

    while (iterator.hasNext()) {
      RunningAppProcessInfo info = (RunningAppProcessInfo) iterator.next();
      // Only the process whose name equals the application's processName is marked as default. For
      // example, a secondary process named "app:remote" next to "app" gets false.
      processDetailsList.add(CrashReport.Session.Event.Application.ProcessDetails.builder().setProcessName(info.processName).setPid(info.pid).setImportance(info.importance).setDefaultProcess(Checks.areEqual(info.processName, currentProcessName)).build());
    }

    return (List) processDetailsList;
  }

  public final CrashReport.Session.Event.Application.ProcessDetails getCurrentProcess(Context context) {
    Checks.checkNotNullParameter(context, "context");
    int pid = Process.myPid();
    Iterable runningProcesses = (Iterable) this.getRunningProcesses(context);
    Object match;
    Iterator iterator = runningProcesses.iterator();

    while (true) {
      if (iterator.hasNext()) {
        Object element = iterator.next();
        // The double negation means the pids are equal; the first matching entry wins.
        if (!(((CrashReport.Session.Event.Application.ProcessDetails) element).getPid() != pid)) {
          match = element;
          break;
        }
      } else {
        match = null;
        break;
      }
    }

    CrashReport.Session.Event.Application.ProcessDetails currentProcessInfo = (CrashReport.Session.Event.Application.ProcessDetails) match;
    // Mask 12 is 4 plus 8, so importance becomes 0 and isDefaultProcess false, while the pid
    // stays. For example, pid 1234 with no matching entry yields getProcessName(), 1234, 0 and
    // false.
    return currentProcessInfo == null ? buildProcessInfoDefaults(this, this.getProcessName(), pid, 0, false, 12, null) : currentProcessInfo;
  }
}

/*
 * Groups small static payload classes that carry backup status, remote backup results,
 * connectivity and server-response state. Classes with empty constructors carry nothing and signal
 * by their type alone. Most fields are final and set once in a constructor; localBackup and status
 * are the mutable ones.
 */
package com.talvara.balance.events;

import com.talvara.balance.definitions.KinesisServerResponseEnum;
import com.talvara.balance.definitions.LocalBackupStatusEnum;
import com.talvara.balance.definitions.RemoteBackupStatusEnum;

import java.util.ArrayList;

import okhttp3.Response;

public class Events {

    public static class LocalBackupEvent {
        public final LocalBackupStatusEnum backupstatus;

        public LocalBackupEvent(LocalBackupStatusEnum type) {
            this.backupstatus = type;
        }
    }

    public static class RemoteBackupResultEvent {
        public final ArrayList<Response> responsesList;
        public final int successCounter;
        public final int failureCounter;

        /**
         * The list is stored by reference, not copied, so later changes by the caller show
         * through. Nothing checks that the two counters add up to its size.
         */
        public RemoteBackupResultEvent(ArrayList<Response> resList, int successCounter, int failureCounter) {
            this.responsesList = resList;
            this.successCounter = successCounter;
            this.failureCounter = failureCounter;
        }
    }


    public static class RemoteBackupEvent {
        public final RemoteBackupStatusEnum remotebackupstatus;

        public RemoteBackupEvent(RemoteBackupStatusEnum type) {
            this.remotebackupstatus = type;
        }
    }

    public static class BackupDialogEvent {
        public final boolean initialState;
        public final boolean remoteBackupenabled;
        public final RemoteBackupStatusEnum remoteBackupStatus;
        /**
         * Not final, so receivers can change it after construction. The INITIAL initializer is
         * always replaced, because both constructors assign it.
         */
        public LocalBackupStatusEnum localBackup = LocalBackupStatusEnum.INITIAL;

        /**
         * Reports a concrete backup state; initialState is forced to false whatever the other
         * arguments are.
         */
        public BackupDialogEvent(LocalBackupStatusEnum type, boolean isremoteBackupenabled, RemoteBackupStatusEnum remoteBackupStatusParam) {
            this.initialState = false;
            this.localBackup = type;
            this.remoteBackupenabled = isremoteBackupenabled;
            this.remoteBackupStatus = remoteBackupStatusParam;
        }

        /**
         * Builds the starting-state event: local and remote statuses are both INITIAL and remote
         * backup is disabled. Only initialState comes from the caller.
         */
        public BackupDialogEvent(boolean intialStateParam) {
            this.initialState = intialStateParam;
            this.localBackup = LocalBackupStatusEnum.INITIAL;
            this.remoteBackupenabled = false;
            this.remoteBackupStatus = RemoteBackupStatusEnum.INITIAL;
        }

    }

    public static class InternetAvailabilityEvent {
        public final boolean available;

        public InternetAvailabilityEvent(boolean available) {
            this.available = available;
        }
    }

    public static class KinesisServerResponseEvent {

        /**
         * Mutable; the sole constructor overwrites the INITIAL default, so the field holds
         * whatever was passed, including null.
         */
        public KinesisServerResponseEnum status = KinesisServerResponseEnum.INITIAL;

        public KinesisServerResponseEvent (KinesisServerResponseEnum ks) {
            this.status = ks;
        }
    }

    /**
     * A separate type from the top-level NewUpdateGridEvent in this package, so code must name the
     * one it means.
     */
    public static class NewUpdateGridEvent {

        public NewUpdateGridEvent(){}
    }

    public static class RestoreComplete {
        public RestoreComplete(){}
    }

    public static class CalculationDoneEvent {
        public CalculationDoneEvent() {
        }
    }

    public static class DismissPDFCreatingDialogEvent {
        public DismissPDFCreatingDialogEvent(){}
    }

}

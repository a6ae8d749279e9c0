-- Schema of balance.db, run by DB.onCreate through DB.executeSQLScript.
-- A statement ends only on a line whose last character is a semicolon, and each such chunk holds
-- exactly one statement, so comment lines never end with one.
-- Column names are read case-sensitively by the cursors: combinedfallsestimate is lower case,
-- ftss_combinedFallsEstimate keeps its mixed case. REAL columns stay nullable (NaN is stored as
-- NULL), and there are no foreign keys (fallshistory.reportid is -999 until a report exists).

CREATE TABLE participant (
    id TEXT PRIMARY KEY,
    timestamp INTEGER,
    dob INTEGER,
    age INTEGER,
    gender INTEGER,
    height REAL,
    weight REAL,
    walking_aid INTEGER,
    parkinsons INTEGER,
    stroke INTEGER
);

CREATE TABLE report (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    participantid TEXT,
    timestamp INTEGER,
    age INTEGER,
    height REAL,
    weight REAL,
    user TEXT,
    hostdeviceaddress TEXT,
    devicemodel TEXT,
    shimmerbtaddress TEXT,
    uuid TEXT,
    appversionname TEXT,
    stroke INTEGER,
    parkinsons INTEGER,
    walking_aid INTEGER,
    external_sensor INTEGER,
    ftss_complete INTEGER,
    recordingtime REAL,
    rms_acc REAL,
    rms_acc_x REAL,
    rms_acc_y REAL,
    rms_acc_z REAL,
    rms_angvel REAL,
    rms_angvel_x REAL,
    rms_angvel_y REAL,
    rms_angvel_z REAL,
    h_acc REAL,
    fmed_acc REAL,
    sef_acc REAL,
    fmed_angvel REAL,
    h_angvel REAL,
    sef_angvel REAL,
    fallsriskestimate REAL,
    clinicalfallsestimate REAL,
    combinedfallsestimate REAL,
    frailtyestimate REAL,
    clinicalfrailtyestimate REAL,
    combinedfrailtyestimate REAL,
    balancescore REAL,
    ftss_fallsriskestimate REAL,
    ftss_clinicalfallsestimate REAL,
    ftss_combinedFallsEstimate REAL,
    ftss_score REAL,
    ftss_time REAL,
    total_time REAL,
    mean_sss_time REAL,
    cv_sss_time REAL,
    numreps REAL,
    mean_stand_time REAL,
    cv_stand_time REAL,
    mean_sit_time REAL,
    cv_sit_time REAL,
    rms_acc_ftss REAL,
    rms_x_total_acc REAL,
    rms_y_total_acc REAL,
    rms_z_total_acc REAL,
    jerk_x_total_acc REAL,
    jerk_y_total_acc REAL,
    jerk_z_total_acc REAL,
    rms_av_ftss REAL,
    rms_x_total_av REAL,
    rms_y_total_av REAL,
    rms_z_total_av REAL,
    jerk_x_total_av REAL,
    jerk_y_total_av REAL,
    jerk_z_total_av REAL,
    acc_z_stand_start_mean REAL,
    acc_z_sit_end_mean REAL,
    acc_z_mid_stand_mean REAL,
    acc_z_stand_start_std REAL,
    acc_z_sit_end_std REAL,
    acc_z_mid_stand_std REAL,
    av_x_stand_start_mean REAL,
    av_x_sit_end_mean REAL,
    av_x_mid_stand_mean REAL,
    av_x_stand_start_std REAL,
    av_x_sit_end_std REAL,
    av_x_mid_stand_std REAL,
    h_acc_ftss REAL,
    fmed_acc_ftss REAL,
    sef_acc_ftss REAL,
    h_angvel_ftss REAL,
    sef_angvel_ftss REAL,
    fmed_angvel_ftss REAL
);

CREATE TABLE fallshistory (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    reportid INTEGER,
    participantid TEXT,
    timestamp INTEGER,
    falls_yn TEXT,
    num_falls TEXT,
    probs_moving TEXT,
    polypharmacy TEXT,
    dizzy TEXT,
    probs_bp TEXT,
    probs_feet TEXT,
    probs_vision TEXT,
    parkinsons TEXT,
    self_assess TEXT,
    routine_change TEXT,
    exercise_num TEXT
);

CREATE TABLE fallshistoryjoinreport (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    fallshistoryid INTEGER,
    reportid INTEGER
);

CREATE TABLE file (
    id INTEGER PRIMARY KEY,
    reportid INTEGER,
    name TEXT
);

CREATE TABLE report_webbackup (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    reportid INTEGER,
    backedup INTEGER,
    dateattempted TEXT,
    datebackedup TEXT
);

CREATE TABLE webbackup (
    id INTEGER PRIMARY KEY,
    wassend TEXT,
    timestamp INTEGER
);

CREATE TABLE balancevariables (
    parametername TEXT,
    parametertype TEXT,
    detailedlist INTEGER,
    overviewlist INTEGER,
    sectionvariable TEXT,
    ordervariable INTEGER
);

CREATE TABLE notes (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    participantid TEXT,
    reportid INTEGER,
    category TEXT,
    note TEXT,
    timestamp INTEGER
);

CREATE TABLE user (
    id TEXT PRIMARY KEY,
    timestamp INTEGER
);

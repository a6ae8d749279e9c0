/*
 * Links the report to the fragment's current falls-history entry in the database, then writes the
 * balance data files.
 */
package com.talvara.balance.fragments

import com.talvara.balance.DB.DB

fun showOrientationDialog1(fragment: BalanceTestFragment, reportid: Long){
    // currentfallshistoryid must be set before this call, because it is force-unwrapped.
    DB.addFallsHistoryJoinRecord(
        fragment.mContext,reportid,
        fragment.currentfallshistoryid!!)
    fragment.writeBalanceDataFiles(fragment.IDstring)

}

/*
 * Holds one option's display name and whether it is currently checked; both can be changed.
 */
package com.talvara.balance.definitions

data class OptionsListItem(
    var optionName: String,
    var checked: Boolean
)

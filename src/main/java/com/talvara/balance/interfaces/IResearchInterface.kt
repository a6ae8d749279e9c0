package com.talvara.balance.interfaces

/**
 * Participant profile; weight and height come with separate integer unit codes.
 */
interface IResearchInterface {
    var filename: String
    var isInitialised: Boolean
    var weight: Float
    var weightUnit: Int
    var heightUnit: Int
    var height: Float
    var age: Int
    var gender: String
}

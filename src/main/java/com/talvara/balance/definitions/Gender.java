/*
 * Two genders, each with an integer id from getStringId (0 for male, 1 for female) and a
 * capitalised name from toString.
 */
package com.talvara.balance.definitions;

public enum Gender {

    MALE() {

        @Override
        public int getStringId() {
            return 0;
        }

        @Override
        public String toString() {
            return "Male";
        }
    },

    FEMALE() {

        @Override
        public int getStringId() {
            return 1;
        }

        @Override
        public String toString() {
            return "Female";
        }
    };

    public abstract int getStringId();

}

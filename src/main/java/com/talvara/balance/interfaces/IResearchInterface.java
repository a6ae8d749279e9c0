package com.talvara.balance.interfaces;

/**
 * Participant profile; weight and height come with separate integer unit codes.
 */
public interface IResearchInterface {
    String getFilename();
    void setFilename(String filename);
    boolean isInitialised();
    void setInitialised(boolean initialised);
    float getWeight();
    void setWeight(float weight);
    /**
     * Unit codes are plain ints. The unit spinner listeners use 1 = kg, 2 = lbs, and 1 = cm, 2 =
     * ft in.
     */
    int getWeightUnit();
    void setWeightUnit(int weightUnit);
    int getHeightUnit();
    void setHeightUnit(int heightUnit);
    float getHeight();
    void setHeight(float height);
    int getAge();
    void setAge(int age);
    String getGender();
    void setGender(String gender);
}

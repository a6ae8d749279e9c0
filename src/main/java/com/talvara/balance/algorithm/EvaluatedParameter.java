/*
 * Plain data holder for one evaluated parameter: its numeric and text value, population mean and
 * standard deviation with their text forms, deviance, category score and labels, display colour,
 * units, and flags for which lists show it; it carries no logic.
 */
package com.talvara.balance.algorithm;

public class EvaluatedParameter {

	

	public int color;
	public String definition;
	public String description;
	public double deviance;
	public String interpretation;
	public boolean isDefaultVariable;	
	public String name;
	public boolean onDetailedList;
	public boolean onOverViewList;
	public int orderinbalanceparameterstable;
	public String originalParameterName;	
	public double parameterCategoryScore;
	public String parameterCategoryType;
	public String parameterResultsCategory;
	public String parameternamefromdb;

	public double populationMean;
	public double populationStdDev;
	public String section;
	public String strPopulationMean;
	public String strPopulationStdDev;
	public String strValue;
	public String units;
	public double value;
	public String parameterType;

}

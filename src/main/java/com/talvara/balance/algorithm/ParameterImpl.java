/*
 * Holds one named parameter with its measured value, population mean and deviance as doubles, and
 * hands these out as floats through the Parameter and IParameter getters.
 */
package com.talvara.balance.algorithm;

import com.talvara.balance.entities.Parameter;
import com.talvara.balance.interfaces.IParameter;

public class ParameterImpl implements Parameter, IParameter {
    private static final long serialVersionUID = 1L;
    /**
     * name, keyValue and keyPopulationMean are package-private and not final, so code in the same
     * package can change them, while description and keyDeviance are fixed at construction.
     */
    String name;      
    double keyValue;
    double keyPopulationMean;
    private final String description;
    private final double keyDeviance;
    
    public ParameterImpl(final String name, final String description, final double value, final double populationValue, final double deviance) {
        this.name = name;
        this.description = description;
        this.keyValue = value;
        this.keyPopulationMean = populationValue;
        this.keyDeviance = deviance;
    }

    @Override
    public String getName() {
    return name;
    }

    /**
     * The population mean is what is returned as the norm, narrowed to float.
     */
    @Override
    public float getKeyNorm() {
    return (float) keyPopulationMean;
    }
    
    @Override
    public float getKeyValue() {
        return (float) keyValue;
    }

    
    @Override
    public String toString() {
        // toString leaves out description and deviance.
        return "ParamterImpl[name=" + name + ", keyValue=" +keyValue +", keyPopulationMean=" +keyPopulationMean+"]";
    }

    @Override
    public String getDescription() {
        return description;
        
    }

	@Override
	public float getDeviance() {
		return (float) keyDeviance;
	}

}

package com.soltedex.ruleEngine.designtime.jsonToRule.impl;

import com.soltedex.ruleEngine.designtime.impl.DesignTimeException;
import com.soltedex.ruleEngine.designtime.jsonToRule.Chain;
import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;
import java.util.Map;

/**
 * Generates DRL for STARTS_WITH_STRING conditions.
 * 
 * Generated DRL: "Pojo0(startWith(firstName, "Abe", false)) @watch(firstName)"
 * 
 * 
 */
public class DrlStrStartsWithProcessor extends AbstractDrlOperatorProcessor implements Chain {

    private Chain nextInChain;
    private List<IRuleFact> ruleFactList;

    /**
     * Default Constructor
     * 
     * @param ruleFactList
     *            list of Rule Facts
     */
    public DrlStrStartsWithProcessor(List<IRuleFact> ruleFactList) {
        this.ruleFactList = ruleFactList;
    }

    /**
     * Sets the next Processor in the chain of responsibility
     * 
     * @param nextInChain
     *            next processor in chain
     */
    @Override
    public void setNext(Chain nextInChain) {
        this.nextInChain = nextInChain;
    }

    /**
     * Generates the DRL segment for a condition via map of the JSON request.
     * 
     * @param request
     *            map of a single condition from the JSON request
     * 
     * @throws DesignTimeException
     *             a general DesignTimeException
     * 
     * @return String representation of one condition in DRL
     */
    @Override
    public String process(Map<String, Object> request) throws DesignTimeException {
        try {
            // Ignores non-string starts with condition and forwards the
            // responsibility to the next processor in the chain.
            // Handles string starts with condition
            if (!(request.get("dataType").toString().equalsIgnoreCase("String") && request.get(
                    "condition").toString().equalsIgnoreCase("Starts With"))) {
                return (nextInChain == null) ? null : nextInChain.process(request);
            } else {
                super.initializeProcessor(request, ruleFactList);
                String value = valueList.get(0).get("value").toString().replace("\\", "\\\\")
                        .replace("\"", "\\\"");
                String caseSensitive;
                // set case sensitive flag
                if (request.containsKey("isCaseSensitive")) {
                    caseSensitive = String.valueOf(Boolean.parseBoolean(request.get("isCaseSensitive")
                            .toString()));
                } else {
                    caseSensitive = "false";
                }
                // generate String starts with condition
                String conditionString = fact + "(startWith(" + attribute + ", \"" + value
                        + "\", " + caseSensitive + ")) @watch(" + attribute + ")";
                return conditionString;
            }
        } catch (Exception e) {
            throw JsonToDrlUtils.xlsateException(request, e,
                    "fail to generate condition for string starts with for reqeust");
        }
    }
}

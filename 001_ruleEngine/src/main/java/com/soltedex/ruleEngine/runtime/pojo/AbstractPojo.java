/*
 * Provides reflective property access and null-aware comparison operators for the rule fact
 * classes that extend this base. Setters and getters are found by scanning the concrete class's
 * declared methods for a set or get prefix matched case-insensitively to a property name. A
 * metadata map, searched recursively, can turn an assignment into comma-joined appending onto the
 * current value, which is read back through getValue. The public operators are overloads over
 * Integer, Long, String, Calendar, Boolean and elapsed-time arguments. Each handles nulls
 * explicitly and then delegates to a private compare helper. The Calendar operators can modify the
 * Calendar objects passed in, so callers share those objects with the comparison.
 */
package com.soltedex.ruleEngine.runtime.pojo;

import com.soltedex.ruleEngine.log.RuleEngineLogger;
import com.soltedex.ruleEngine.log.RuleEngineLoggerFactory;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.RuleFactToFactTypeHelper;
import com.soltedex.ruleEngine.runtime.brms.IPojo;
import com.soltedex.ruleEngine.runtime.constant.IConstants;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPojo implements IPojo {

    private static final RuleEngineLogger ruleEngineLogger = RuleEngineLoggerFactory.getRuleEngineLogger(AbstractPojo.class);

    /**
     * Finds a method declared directly on the runtime class, not an inherited one, whose name is
     * "set" plus the property name ignoring case and which takes one parameter, then invokes it
     * with the value unchanged. For example, name "firstname" matches setFirstName. If several
     * methods match, the first in getDeclaredMethods order wins, and the JDK does not fix that
     * order. Unlike getValue, the name is not passed through normalizeName first.
     */
    @Deprecated
    public void setValue(String name, Object value)
            throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        int i = 0;
        while (i < getClass().getDeclaredMethods().length) {
            Method method = getClass().getDeclaredMethods()[i];
            if (method.getName().startsWith("set")) {
                String methodKey = method.getName().substring(3);
                if (name.equalsIgnoreCase(methodKey) && method.getParameterTypes().length == 1) {
                    // A value whose runtime type does not fit the parameter makes invoke throw
                    // IllegalArgumentException, which propagates to the caller together with the
                    // other reflection exceptions.
                    method.invoke(this, value);
                    return;
                }
            }
            i++;
        }
        // Reached only when no declared one-argument setter matches the name.
        throw new NoSuchMethodException();
    }

    /**
     * Uses the same setter lookup as the two-argument form, but the value first passes through
     * transformValue. When the metadata enables appendToList, the setter therefore receives the
     * comma-joined string instead of the raw value.
     */
    @Deprecated
    public void setValue(String name, Object value, Map<String, Object> metaData)
            throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        int i = 0;
        while (i < getClass().getDeclaredMethods().length) {
            Method method = getClass().getDeclaredMethods()[i];
            if (method.getName().startsWith("set")) {
                String methodKey = method.getName().substring(3);
                if (name.equalsIgnoreCase(methodKey) && method.getParameterTypes().length == 1) {
                    method.invoke(this, transformValue(name, value, metaData));
                    return;
                }
            }
            i++;
        }

        throw new NoSuchMethodException();
    }

    /**
     * Computes what the three-argument setValue would pass to the setter, without invoking any
     * setter. A Byte result is widened to int when the first argument's declared dataType is
     * Integer.
     */
    @SuppressWarnings("unchecked")
    public Object recalculateValue(String name, Object value, Map<String, Object> metaData) {
        Object returnValue = transformValue(name, value, metaData);
        if (returnValue instanceof Byte) {
            // Precondition: when the transformed value is a Byte, metaData must be non-null and
            // hold a non-empty "args" list, otherwise this lookup or get(0) throws.
            List<Map<String, Object>> argList = (List<Map<String, Object>>) metaData.get("args");
            // Only the first element of args is consulted, and its dataType is compared ignoring
            // case, so "integer" also triggers the widening.
            if (argList.get(0) != null && argList.get(0).get("dataType") != null
                    && argList.get(0).get("dataType").toString().equalsIgnoreCase("Integer")) {
                byte returnObj = (Byte) returnValue;
                return (int) returnObj;
            }
        }
        return returnValue;
    }

    /**
     * Appending replaces the value only when metadata anywhere in the tree carries appendToList =
     * TRUE; otherwise the value passes through unchanged.
     */
    private Object transformValue(String name, Object value, Map<String, Object> metaData) {
        if (isAppendToList(metaData)) {
            return appendToList(name, value);
        }
        return value;
    }

    /**
     * Joins the new value onto the property's current value with a comma. For example, a current
     * value of "a,b" with value "c" gives "a,b,c"; a current value of null gives "c".
     */
    private Object appendToList(String name, Object value) {
        try {
            Object existingObject = getValue(name);
            if (existingObject == null) {
                return value;
            }

            // A current value that is not a String makes this cast throw. The catch below logs the
            // exception and returns the new value, so it replaces the old one instead of being
            // appended.
            String existingString = (String) existingObject;
            // A null addition keeps the existing list as it is, so no "null" text is appended.
            if (value == null) {
                return existingString;
            }

            // An empty current value returns the new value alone, which avoids a leading comma
            // such as ",c".
            if (existingString.isEmpty()) {
                return value;
            } else {
                return existingString + "," + value;
            }
        } catch (Exception e) {
            ruleEngineLogger.asError(e);
        }
        return value;
    }

    /**
     * Only a value equal to Boolean.TRUE enables appending; the string "true" does not.
     */
    private boolean isAppendToList(Map<String, Object> metaData) {
        if (metaData != null) {
            Object valueObject = findMetadata("appendToList", metaData);
            if (valueObject != null && valueObject.equals(Boolean.TRUE)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private Object findMetadata(String name, Map<String, Object> metaData) {
        if (metaData != null) {
            Object valueObject = metaData.get(name);
            if (valueObject != null) {
                return valueObject;
            }
            for (Map.Entry<String, Object> entry : metaData.entrySet()) {
                if (entry.getValue() instanceof Iterable<?>) {
                    for (Object element : (Iterable<?>) entry.getValue()) {
                        if (element instanceof Map<?, ?>) {
                            Map<String, Object> nextLevel = (Map<String, Object>) element;
                            Object found = findMetadata(name, nextLevel);
                            if (found != null) {
                                return found;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries three tests in order: an exact declared-field name, a case-insensitive match against
     * every declared field, and an exact match against the normalized name. Only fields declared
     * on the runtime class count, not inherited ones.
     */
    public boolean isFieldDefined(String name) {
        try {
            // getDeclaredField throws instead of returning null, so this branch returns true
            // whenever the exact lookup succeeds.
            if (this.getClass().getDeclaredField(name) != null) {
                return true;
            }
        } catch (NoSuchFieldException e) {
            // fall through to the case-insensitive search below
        } catch (SecurityException e) {
            // fall through to the case-insensitive search below
        }

        Field[] fields = this.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return true;
            }
            // Covers names whose normalized form equals a field name while the raw name differs by
            // more than case.
            if (fields[i].getName().equals(RuleFactToFactTypeHelper.normalizeName(name))) {
                return true;
            }
        }
        return false;
    }


    /**
     * Invokes the first declared zero-argument method named "get" plus the normalized name,
     * ignoring case. It returns null both when that getter returns null and when no getter
     * matches, so callers such as appendToList cannot tell the two cases apart.
     */
    public Object getValue(String name) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        name = RuleFactToFactTypeHelper.normalizeName(name);
        int i = 0;
        while (i < getClass().getDeclaredMethods().length) {
            Method method = getClass().getDeclaredMethods()[i];
            if (method.getName().startsWith("get")) {
                String methodKey = method.getName().substring(3);
                if (name.equalsIgnoreCase(methodKey) && method.getParameterTypes().length == 0) {
                    return method.invoke(this, (Object[]) null);
                }
            }
            i++;
        }

        return null;
    }

    /**
     * Callers rule out null first, because compareTo on a null receiver or with a null argument
     * would throw.
     */
    private int compare(Integer one, Integer other) {
        return one.compareTo(other);
    }

    /**
     * Null contract for equality: two nulls are equal, and exactly one null is unequal.
     */
    public Boolean equalTo(Integer one, Integer other) {
        ruleEngineLogger.asDebug("equalTo for Integer : LHS = " + one + " : " + "RHS = " + other);
        if (one == null && other == null) {
            return true;
        } else if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) == 0;
            ruleEngineLogger.asDebug("");
            return result;
        }
    }

    /**
     * Ordering operators return false whenever either side is null, so a null is neither greater
     * nor smaller than anything.
     */
    public Boolean greaterThan(Integer one, Integer other) {
        ruleEngineLogger.asDebug("");
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) > 0;
            ruleEngineLogger.asDebug("greaterThan for Integer result = " + result);
            return result;
        }
    }

    public Boolean lessThan(Integer one, Integer other) {
        ruleEngineLogger.asDebug("lessThan for Integer : LHS = " + one + " : " + "RHS = " + other);
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) < 0;
            ruleEngineLogger.asDebug("lessThan for Integer result = " + result);
            return result;
        }
    }

    /**
     * Both bounds are inclusive, so between(5, 1, 5) is true. When start is greater than end, no
     * value can satisfy both tests and the result is false.
     */
    public Boolean between(Integer limit, Integer startInteger, Integer endInteger) {
        ruleEngineLogger.asDebug("between for Integer : value = " + limit + " : " + "startInteger = " + startInteger + " : "
                + "endInteger = " + endInteger);
        if ((limit == null) || (startInteger == null) || (endInteger == null)) {
            return false;
        } else {
            Boolean result = (startInteger <= limit) && (limit <= endInteger);
            ruleEngineLogger.asDebug("between result = " + result);
            return result;
        }
    }

    /**
     * Same contract as the Integer helpers, applied to Long values.
     */
    private int compare(Long one, Long other) {
        return one.compareTo(other);
    }

    public Boolean equalTo(Long one, Long other) {
        ruleEngineLogger.asDebug("equalTo for long : LHS = " + one + " : " + "RHS = " + other);
        if (one == null && other == null) {
            return true;
        } else if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) == 0;
            ruleEngineLogger.asDebug("euqalTo for long result = " + result);
            return result;
        }
    }

    public Boolean greaterThan(Long one, Long other) {
        ruleEngineLogger.asDebug("greaterThan for long : LHS = " + one + " : " + "RHS = " + other);
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) > 0;
            ruleEngineLogger.asDebug("greaterThan for long result = " + result);
            return result;
        }
    }

    public Boolean lessThan(Long one, Long other) {
        ruleEngineLogger.asDebug("lessThan for long : LHS = " + one + " : " + "RHS = " + other);
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) < 0;
            ruleEngineLogger.asDebug("lessThan for long result = " + result);
            return result;
        }
    }


    /**
     * Normalizes both sides and then compares them lexicographically ignoring case, so " Abc " and
     * "abc" compare as 0. This gives equalTo, greaterThan and lessThan on Strings their
     * case-insensitive meaning.
     */
    private int compare(String lhs, String rhs) {
        return normalize(lhs).compareToIgnoreCase(normalize(rhs));
    }

    /**
     * Passes null through unchanged, removes every occurrence of IConstants.line_separator, then
     * trims leading and trailing whitespace.
     */
    private String normalize(String str) {
        if (str == null) {
            return str;
        } else {
            return str.replace(IConstants.line_separator, "").trim();
        }
    }

    /**
     * The case-sensitive branch still normalizes both sides before equals. The case-sensitive
     * startWith and contain variants below compare the raw strings instead.
     */
    public Boolean equalTo(String one, String other, boolean isCaseSensitive) {
        if (!isCaseSensitive) {
            return this.equalTo(one, other);
        }

        ruleEngineLogger.asDebug("equalTo for String : LHS = " + one + " : " + "RHS = " + other + " : CaseSensitive = true");

        if (one == null && other == null) {
            return true;
        }

        if ((one == null) || (other == null)) {
            return false;
        } else {
            Boolean result = normalize(one).equals(normalize(other));
            ruleEngineLogger.asDebug("equalTo for String result = " + result);
            return result;
        }
    }

    public Boolean equalTo(String one, String other) {
        ruleEngineLogger.asDebug("equalTo for String : LHS = " + one + " : " + "RHS = " + other);
        if (one == null && other == null) {
            return true;
        } else if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) == 0;
            ruleEngineLogger.asDebug("equalTo for String result = " + result);
            return result;
        }
    }

    public Boolean greaterThan(String one, String other) {
        ruleEngineLogger.asDebug("greaterThan for String : LHS = " + one + " : " + "RHS = " + other);
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) > 0;
            ruleEngineLogger.asDebug("greaterThan for String result = " + result);
            return result;
        }
    }

    public Boolean lessThan(String one, String other) {
        ruleEngineLogger.asDebug("lessThan for String : LHS = " + one + " : " + "RHS = " + other);
        if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) < 0;
            ruleEngineLogger.asDebug("lessThan for String result = " + result);
            return result;
        }
    }

    /**
     * The case-sensitive prefix test uses the raw strings. An empty rhs always matches a non-null
     * lhs.
     */
    public Boolean startWith(String lhs, String rhs, boolean isCaseSensitive) {
        if (!isCaseSensitive) {
            return this.startWith(lhs, rhs);
        }

        ruleEngineLogger.asDebug("startWith : LHS = " + lhs + " : " + "RHS = " + rhs + " : CaseSensitive = true");
        if (lhs == null || rhs == null) {
            return false;
        } else {
            Boolean result = lhs.startsWith(rhs);
            ruleEngineLogger.asDebug("startWith result = " + result);
            return result;
        }
    }

    /**
     * Lower-cases both sides with String.toLowerCase(), which follows the default locale, and then
     * tests the prefix.
     */
    public Boolean startWith(String lhs, String rhs) {
        ruleEngineLogger.asDebug("startWith : LHS = " + lhs + " : " + "RHS = " + rhs);
        if (lhs == null || rhs == null) {
            return false;
        } else {
            Boolean result = lhs.toLowerCase().startsWith(rhs.toLowerCase());
            ruleEngineLogger.asDebug("startWith result = " + result);
            return result;
        }
    }

    /**
     * Implements the suffix test as a regex search for rhs followed by "$". Regex metacharacters
     * in rhs stay active, so "." in ".txt" matches any character, and an invalid pattern such as
     * "(" throws PatternSyntaxException. With MULTILINE, "$" also matches before a line
     * terminator, so "abc\nxyz" ends with "abc".
     */
    public Boolean endWith(String lhs, String rhs, boolean isCaseSensitive) {
        if (!isCaseSensitive) {
            return this.endWith(lhs, rhs);
        }

        ruleEngineLogger.asDebug("endWith : LHS = " + lhs + " : " + "RHS = " + rhs + " : CaseSensitive = true");
        if (lhs == null || rhs == null) {
            return false;
        } else {
            Boolean result = matchesRegExCaseSensitive(lhs, rhs + "$");
            ruleEngineLogger.asDebug("endWith result = " + result);
            return result;
        }
    }

    /**
     * Same regex-based suffix test, delegated to the case-insensitive matcher.
     */
    public Boolean endWith(String lhs, String rhs) {
        ruleEngineLogger.asDebug("endWith : LHS = " + lhs + " : " + "RHS = " + rhs);
        if (lhs == null || rhs == null) {
            return false;
        } else {
            Boolean result = matchesRegEx(lhs, rhs + "$");
            ruleEngineLogger.asDebug("endWith result = " + result);
            return result;
        }
    }

    /**
     * Both null counts as containing. An empty rhs is contained in any non-null lhs.
     */
    public Boolean contain(String lhs, String rhs, boolean isCaseSensitive) {
        if (!isCaseSensitive) {
            return this.contain(lhs, rhs);
        }

        ruleEngineLogger.asDebug("contain : LHS = " + lhs + " : " + "RHS = " + rhs + " : CaseSensitive = true");
        if (lhs == null && rhs == null) {
            return true;
        } else if ((lhs == null) || (rhs == null)) {
            return false;
        } else {
            Boolean result = lhs.contains(rhs);
            ruleEngineLogger.asDebug("contain result = " + result);
            return result;
        }
    }

    public Boolean contain(String lhs, String rhs) {
        ruleEngineLogger.asDebug("contain : LHS = " + lhs + " : " + "RHS = " + rhs);
        if (lhs == null && rhs == null) {
            return true;
        } else if ((lhs == null) || (rhs == null)) {
            return false;
        } else {
            // Lower-casing both sides makes the substring test ignore case, using the default
            // locale.
            Boolean result = lhs.toLowerCase().contains(rhs.toLowerCase());
            ruleEngineLogger.asDebug("contain result = " + result);
            return result;
        }
    }

    /**
     * Removes spaces, lower-cases, splits on commas and checks that every rhs token is also an lhs
     * token. For example, "Red, Green,Blue" against "blue,red" gives true. Only the space
     * character is removed, not tabs, and duplicate rhs tokens make no difference.
     */
    public Boolean containAll(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return true;
        } else if ((lhs == null) || (rhs == null)) {
            return false;
        } else {
            Boolean result = Arrays.asList(lhs.replaceAll(" ", "").toLowerCase().split(",")).containsAll(Arrays.asList(rhs.replaceAll(" ", "").toLowerCase().split(",")));
            return result;
        }
    }

    /**
     * Nulls are handled opposite to containAll: two nulls give false and exactly one null gives
     * true. Tokens are built the same way, and the loop stops at the first shared token, so "a,b"
     * against "c,B" gives false through "b".
     */
    public Boolean containNone(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return false;
        } else if ((lhs == null) || (rhs == null)) {
            return true;
        } else {
            Boolean result = true;
            List<String> lhsList = Arrays.asList(lhs.replaceAll(" ", "").toLowerCase().split(","));
            List<String> rhsList = Arrays.asList(rhs.replaceAll(" ", "").toLowerCase().split(","));
            Iterator<String> iter = rhsList.iterator();
            while (iter.hasNext()) {
                if (lhsList.contains(iter.next())) {
                    result = false;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Two null arguments count as a match. The pattern is compiled on every call, and find
     * searches anywhere in lhs, so the pattern does not have to cover the whole string. DOTALL
     * lets "." cross newlines, and MULTILINE makes "^" and "$" match at each line.
     */
    public Boolean matchesRegExCaseSensitive(String lhs, String rhs) {
        ruleEngineLogger.asDebug("matchesRegExCaseSensitive : LHS = " + lhs + " : " + "RHS = " + rhs);
        if (lhs == null && rhs == null) {
            return true;
        }
        if ((lhs == null) || (rhs == null)) {
            return false;
        } else {
            Pattern pattern = Pattern.compile(rhs, Pattern.DOTALL | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(lhs);
            boolean result = false;
            // Stops on the first successful find, or once the matcher reports that it reached the
            // end of the input.
            while (!(result) && !(matcher.hitEnd())) {
                result = matcher.find();
            }
            ruleEngineLogger.asDebug("matchesRegExCaseSensitive result = " + result);
            return result;
        }
    }

    public Boolean matchesRegEx(String lhs, String rhs) {
        ruleEngineLogger.asDebug("matchesRegEx : LHS = " + lhs + " : " + "RHS = " + rhs);
        if (lhs == null && rhs == null) {
            return true;
        } else if ((lhs == null) || (rhs == null)) {
            return false;
        } else {
            // Same as the case-sensitive matcher, with CASE_INSENSITIVE added to the flags.
            Pattern pattern = Pattern.compile(rhs, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(lhs);
            boolean result = false;
            while (!(result) && !(matcher.hitEnd())) {
                result = matcher.find();
            }
            ruleEngineLogger.asDebug("matchesRegEx result = " + result);
            return result;
        }
    }


    /**
     * Calendar.compareTo compares instants, so the time zones of the two objects do not affect the
     * result.
     */
    private int compare(Calendar one, Calendar other) {
        return one.compareTo(other);
    }

    /**
     * Precondition: part is non-null, since equalsIgnoreCase is called on it. For "Time", this
     * copies rhs's year, month and day into lhs in place, so the caller's lhs Calendar keeps the
     * new date after the operator returns; for any other part it does nothing.
     */
    private void adjust(Calendar lhs, Calendar rhs, String part) {
        if (part.equalsIgnoreCase("Time")) {
            lhs.set(Calendar.YEAR, rhs.get(Calendar.YEAR));
            lhs.set(Calendar.MONTH, rhs.get(Calendar.MONTH));
            lhs.set(Calendar.DAY_OF_MONTH, rhs.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Returns 0 when one falls in a tolerance window around other, and otherwise the sign of an
     * ordering comparison. The window is one calendar day for "Date" and one minute for "Time".
     */
    private int compare(Calendar one, Calendar other, String part) {
        if (part.equalsIgnoreCase("Date")) {
            // The day window is built in the default time zone from other's year, month and day
            // fields, whatever zone other itself uses.
            Calendar rhsLowerLimit = Calendar.getInstance(TimeZone.getDefault());
            rhsLowerLimit.set(Calendar.MILLISECOND, 0);
            rhsLowerLimit.set(other.get(Calendar.YEAR), other.get(Calendar.MONTH), other.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            Calendar rhsUpperLimit = (Calendar) rhsLowerLimit.clone();
            rhsUpperLimit.add(Calendar.DAY_OF_YEAR, 1);

            // The window is half-open: midnight counts, and the next midnight belongs to the
            // following day.
            if ((one.after(rhsLowerLimit) || one.equals(rhsLowerLimit)) && one.before(rhsUpperLimit)) {
                return 0;
            }

            // Works on a clone, so the caller's lhs keeps its own time. The clone takes other's
            // time of day, so only the date decides the sign. For example, one on 5 Mar 18:00
            // against other on 6 Mar 09:00 falls outside [6 Mar 00:00, 7 Mar 00:00); the clone
            // becomes 5 Mar 09:00, and the result is negative.
            Calendar modifiedLHS = (Calendar) one.clone();
            adjustDate(modifiedLHS, other);
            return modifiedLHS.compareTo(other);
        } else if (part.equalsIgnoreCase("Time")) {
            // The window is other truncated to the minute plus 60 seconds. For example, other at
            // 14:30:45 gives [14:30:00, 14:31:00), so one at 14:30:10 is equal. The date part was
            // already aligned by adjust.
            Calendar rhsLowerLimit = (Calendar) other.clone();
            rhsLowerLimit.set(Calendar.SECOND, 0);
            rhsLowerLimit.set(Calendar.MILLISECOND, 0);
            Calendar rhsUpperLimit = (Calendar) rhsLowerLimit.clone();
            rhsUpperLimit.add(Calendar.SECOND, 60);

            if ((one.after(rhsLowerLimit) || one.equals(rhsLowerLimit)) && one.before(rhsUpperLimit)) {
                return 0;
            } else {
                return one.compareTo(other);
            }
        } else {
            // An unknown part yields -1, so for it equalTo and greaterThen report false and
            // lessThen reports true.
            ruleEngineLogger.asDebug("don't know which part to compare for calendar...");
            return -1;
        }
    }

    /**
     * Copies rhs's time-of-day fields onto lhs and zeroes the milliseconds of both. The rhs passed
     * in is the caller's Calendar, so its milliseconds are changed too.
     */
    private void adjustDate(Calendar lhs, Calendar rhs) {
        lhs.set(Calendar.AM_PM, rhs.get(Calendar.AM_PM));
        lhs.set(Calendar.HOUR_OF_DAY, rhs.get(Calendar.HOUR_OF_DAY));
        lhs.set(Calendar.HOUR, rhs.get(Calendar.HOUR));
        lhs.set(Calendar.MINUTE, rhs.get(Calendar.MINUTE));
        lhs.set(Calendar.SECOND, rhs.get(Calendar.SECOND));
        lhs.set(Calendar.MILLISECOND, 0);
        rhs.set(Calendar.MILLISECOND, 0);
    }


    /**
     * Two nulls are equal. adjust runs before compare, so for "Time" only the time of day is
     * compared; this also changes the date of the caller's one object.
     */
    public Boolean equalTo(Calendar one, Calendar other, String part) {
        if (one == null && other == null) {
            return true;
        } else if (one == null || other == null) {
            return false;
        } else {
            ruleEngineLogger.asDebug("equalTo for Calendar : LHS = " + one.getTimeInMillis() + " : " + "RHS = " + other.getTimeInMillis()
                    + " : " + "part = " + part);
            adjust(one, other, part);
            boolean result = compare(one, other, part) == 0;
            ruleEngineLogger.asDebug("equalTo for Calendar " + part + " result = " + result);
            return result;
        }
    }

    /**
     * Either null gives false. Like equalTo, this may rewrite one's date for the "Time" part
     * before comparing.
     */
    public Boolean greaterThen(Calendar one, Calendar other, String part) {
        if (one == null || other == null) {
            return false;
        } else {
            ruleEngineLogger.asDebug("greaterThan for Calendar : LHS = " + one.getTimeInMillis() + " : " + "RHS = " + other.getTimeInMillis()
                    + " : " + "part = " + part);
            adjust(one, other, part);
            boolean result = compare(one, other, part) > 0;
            ruleEngineLogger.asDebug("greaterThen for Calendar " + part + " result = " + result);
            return result;
        }
    }

    /**
     * Either null gives false. An unrecognised part returns true here because compare yields -1.
     */
    public Boolean lessThen(Calendar one, Calendar other, String part) {
        if (one == null || other == null) {
            return false;
        } else {
            ruleEngineLogger.asDebug("lessThen for Calendar : LHS = " + one.getTimeInMillis() + " : " + "RHS = " + other.getTimeInMillis()
                    + " : " + "part = " + part);
            adjust(one, other, part);
            boolean result = compare(one, other, part) < 0;
            ruleEngineLogger.asDebug("lessThen for Calendar " + part + " result = " + result);
            return result;
        }
    }

    /**
     * Inclusive on both ends. adjust is applied only against startDate, so for "Time" the limit
     * carries startDate's date into the endDate comparison as well.
     */
    public Boolean between(Calendar limit, Calendar startDate, Calendar endDate, String part) {
        if (limit == null || startDate == null || endDate == null) {
            return false;
        } else {
            ruleEngineLogger.asDebug("between for Calendar : value = " + limit.getTimeInMillis() + " : " + "startDate = "
                    + startDate.getTimeInMillis() + " : " + "endDate = " + endDate.getTimeInMillis());
            adjust(limit, startDate, part);
            boolean grtOrEqlStartDate = compare(limit, startDate, part) >= 0;
            boolean lesOrEqlEndDate = compare(limit, endDate, part) <= 0;
            boolean result = grtOrEqlStartDate && lesOrEqlEndDate;
            ruleEngineLogger.asDebug("between for Calendar " + part + " result = " + result);
            return result;
        }
    }

    /**
     * True when limit lies within the last interval units ending now, inclusive. For example,
     * interval 2 with unit "Days" accepts instants from two days ago up to now. A negative
     * interval puts the start after now and gives false. An unrecognised unit only logs, so the
     * range shrinks to the current instant. part is used only in the log.
     */
    public Boolean within(Calendar limit, Integer interval, String unit, String part) {
        if ((limit == null) || (interval == null) || (unit == null)) {
            return false;
        } else {
            ruleEngineLogger.asDebug("within for date : value = " + limit.getTimeInMillis() + " : " + "limit = " + interval + " : "
                    + "unit = " + unit + " : " + "part = " + part);
            Boolean result = false;
            // The current time is taken in UTC. The comparisons below use instants, so the zone
            // only affects the field arithmetic in add.
            Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Calendar beginCalendar = (Calendar) currentCalendar.clone();

            if (unit.equalsIgnoreCase("Years")) {
                beginCalendar.add(Calendar.YEAR, -interval);
            } else if (unit.equalsIgnoreCase("Days")) {
                beginCalendar.add(Calendar.DATE, -interval);
            } else if (unit.equalsIgnoreCase("Hours")) {
                beginCalendar.add(Calendar.HOUR_OF_DAY, -interval);
            } else if (unit.equalsIgnoreCase("Minutes")) {
                beginCalendar.add(Calendar.MINUTE, -interval);
            } else {
                ruleEngineLogger.asDebug("unit " + unit + " is not supported for calendar within operation...");
            }

            // Both ends are inclusive, and limit is not modified here.
            result = compare(limit, beginCalendar) >= 0 && compare(limit, currentCalendar) <= 0;
            ruleEngineLogger.asDebug("within for calendar " + part + " result = " + result);
            return result;
        }
    }

    /**
     * Boolean.compareTo orders false before true; only equality is used below.
     */
    private int compare(Boolean one, Boolean other) {
        return one.compareTo(other);
    }

    public Boolean equalTo(Boolean one, Boolean other) {
        ruleEngineLogger.asDebug("equalTo for Boolean : LHS = " + one + " : " + "RHS = " + other);
        if (one == null && other == null) {
            return true;
        } else if (one == null || other == null) {
            return false;
        } else {
            Boolean result = compare(one, other) == 0;
            ruleEngineLogger.asDebug("equalTo for Boolean result = " + result);
            return result;
        }
    }


    /**
     * Converts limit from the unit into milliseconds using long arithmetic, then compares age
     * against it, so age is read as milliseconds. For example, limit 2 with "Hours" gives
     * 7,200,000, and an age of 3,600,000 returns -1. An unknown unit leaves the limit at 0, so any
     * positive age compares greater.
     */
    private int compare(Integer age, Integer limit, String unit) {
        long limitInMilliSec = 0;
        if (unit.equalsIgnoreCase("Days")) {
            // Multiplying by 24L promotes the product to long, so a large limit does not overflow
            // int arithmetic.
            limitInMilliSec = limit * 24L * (60L * 60L * 1000L);
        } else if (unit.equalsIgnoreCase("Hours")) {
            limitInMilliSec = limit * (60L * 60L * 1000L);
        } else if (unit.equalsIgnoreCase("Minutes")) {
            limitInMilliSec = limit * (60L * 1000L);
        }
        // The Integer age is widened to long for the comparison. An Integer can hold at most about
        // 24.8 days of milliseconds.
        return age < limitInMilliSec ? -1 : age > limitInMilliSec ? 1 : 0;
    }

    /**
     * True when the elapsed age is strictly below limit converted from unit; any null argument
     * gives false.
     */
    public Boolean lessThan(Integer value, Integer limit, String unit) {
        ruleEngineLogger.asDebug("lessThan for age : value = " + value + " : " + "limit = " + limit + " : " + "unit = " + unit);
        if ((value == null) || (limit == null) || (unit == null)) {
            return false;
        } else {
            Boolean result = compare(value, limit, unit) < 0;
            ruleEngineLogger.asDebug("lessThan for age result = " + result);
            return result;
        }
    }

    /**
     * True when the elapsed age is strictly above the converted limit; any null argument gives
     * false.
     */
    public Boolean greaterThan(Integer value, Integer limit, String unit) {
        ruleEngineLogger.asDebug("greaterThan for age : value = " + value + " : " + "limit = " + limit + " : " + "unit = " + unit);
        if ((value == null) || (limit == null) || (unit == null)) {
            return false;
        } else {
            Boolean result = compare(value, limit, unit) > 0;
            ruleEngineLogger.asDebug("greaterThan for age result = " + result);
            return result;
        }
    }

    /**
     * True only on an exact millisecond match with the converted limit.
     */
    public Boolean equalTo(Integer value, Integer limit, String unit) {
        ruleEngineLogger.asDebug("equalTo for age : value = " + value + " : " + "limit = " + limit + " : " + "unit = " + unit);
        if ((value == null) || (limit == null) || (unit == null)) {
            return false;
        } else {
            Boolean result = compare(value, limit, unit) == 0;
            ruleEngineLogger.asDebug("equalTo for age result = " + result);
            return result;
        }
    }

    /**
     * Inclusive age range built from the single-bound operators, so each call also writes its own
     * debug log line. For example, value 3,600,000 with limits 1 and 2 in "Hours" gives true.
     */
    public Boolean between(Integer value, Integer limitStart, Integer limitEnd, String unit) {
        ruleEngineLogger.asDebug("between for age : value = " + value + " : " + "limitStart = " + limitStart + " : " + "limtEnd = "
                + limitEnd + " : " + "unit = " + unit);
        if ((value == null) || (limitStart == null) || (limitEnd == null) || (unit == null)) {
            return false;
        } else {
            Boolean result = (greaterThan(value, limitStart, unit) || equalTo(value, limitStart, unit)) && (lessThan(value, limitEnd, unit) || equalTo(value, limitEnd, unit));
            ruleEngineLogger.asDebug("between for age result = " + result);
            return result;
        }
    }
}

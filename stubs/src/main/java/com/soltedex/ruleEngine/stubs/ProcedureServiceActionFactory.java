// Stand-in for the caller's procedure service (not the real one); see README.
package com.soltedex.ruleEngine.stubs;

import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.impl.AbstractAction;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ImmediateActionParameters;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Stand-in for the caller's procedure service: an EXTERNAL_PROCEDURE factory whose action calls the
 * public static method of a class on the classpath, by reflection, with the parameters' values.
 */
public class ProcedureServiceActionFactory implements IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> {

	public IAction<IImmediateActionParameters> createAction(String actionName, IDataStore dataStore, String... optionalParameters) {
		return new ProcedureServiceAction(dataStore, new ImmediateActionParameters(actionName));
	}

	static class ProcedureServiceAction extends AbstractAction<IImmediateActionParameters> implements IExternalProcedureAction {

		ProcedureServiceAction(IDataStore dataStore, IImmediateActionParameters parameters) {
			super(dataStore, parameters);
		}

		@Override
		public ActionType getActionType() {
			return ActionType.EXTERNAL_PROCEDURE;
		}

		/**
		 * The path is "Class.method".
		 */
		@Override
		public IExternalProcedureActionParameter invokeProcess(String path, String outputDataType,
				IExternalProcedureActionParameter... params) {
			int dot = path.lastIndexOf('.');
			return invokeProcedure(path.substring(0, dot), path.substring(dot + 1), outputDataType, params);
		}

		@Override
		public IExternalProcedureActionParameter invokeProcedure(String object, String method, String outputDataType,
				IExternalProcedureActionParameter... params) {
			Object[] values = new Object[params == null ? 0 : params.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = params[i].getValue();
			}
			try {
				for (Method candidate : Class.forName(object).getMethods()) {
					if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())) {
						Object[] args = arguments(candidate, values);
						if (args != null) {
							return new ExternalProcedureActionParameter(method, candidate.invoke(null, args));
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("procedure " + object + "." + method + " failed", e);
			}
			throw new IllegalArgumentException("no public static " + object + "." + method + " for " + Arrays.toString(values));
		}

		/**
		 * The values as the method takes them (trailing ones packed for a varargs method), or null
		 * when they do not fit its parameter types.
		 */
		private static Object[] arguments(Method method, Object[] values) {
			Class<?>[] types = method.getParameterTypes();
			Object[] args = values;
			if (method.isVarArgs()) {
				int fixed = types.length - 1;
				if (values.length < fixed) {
					return null;
				}
				Object varargs = Array.newInstance(types[fixed].getComponentType(), values.length - fixed);
				for (int i = fixed; i < values.length; i++) {
					if (!fits(types[fixed].getComponentType(), values[i])) {
						return null;
					}
					Array.set(varargs, i - fixed, values[i]);
				}
				args = Arrays.copyOf(values, types.length);
				args[fixed] = varargs;
			} else if (types.length != values.length) {
				return null;
			}
			for (int i = 0; i < types.length; i++) {
				if (!fits(types[i], args[i])) {
					return null;
				}
			}
			return args;
		}

		private static boolean fits(Class<?> type, Object value) {
			if (!type.isPrimitive()) {
				return value == null || type.isInstance(value);
			}
			return value != null && Array.get(Array.newInstance(type, 1), 0).getClass().isInstance(value);
		}
	}
}

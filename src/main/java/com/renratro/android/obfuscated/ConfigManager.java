package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.IdRes;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Manages configurations. Pull configurations from the underlying {@code R.java} and {@link ProvidesConfigData}s.
 *
 */
public final class ConfigManager {
	public final Logger logger;
	public boolean rWarningLogged;
	public static ConfigManager instance;

	/**
	 * Logger is per instance, so getInstance is the usual way in.
	 */
	public ConfigManager() {
		logger = LoggerFactory.getLogger(ConfigManager.class);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * The clazz argument must be an array type. Each string element is converted to its component
	 * type.
	 */
	public final <T> T getArrayResource(Resources resources, @IdRes int resourceId, Class<T> clazz) {
		String[] values = resources.getStringArray(resourceId);
		if (values == null) {
			return null;
		}

		Class<?> elementClass = clazz.getComponentType();
		Object[] objects = (Object[]) Array.newInstance(elementClass, values.length);
		for (int i = 0; i < objects.length; i++) {
			objects[i] = TypeConverter.convert(values[i], elementClass);
		}
		return (T) objects;
	}

	/**
	 * Set the application R class to be used for resolving raw config values from `values/*.xml`.
	 * <p>
	 * Consumers of this library should set up using:
	 * ConfigManager.setRClass(R.class);
	 * And inserting proguard rules to force keep fields in the `R` class:
	 * -keep public class com.example.app.R$string { <fields>; }
	 * -keep public class com.example.app.R$array { <fields>; }
	 * </p>
	 *
	 * @param appR The consumer's R class
	 */
	public static void setRClass(Class<?> appR) {
		ServiceLocator.getInstance().register("AppR", appR);
	}

	/**
	 * Add a custom configuration provider.
	 *
	 * @param provider the configuration provider to add
	 */
	public void addProvider(ProvidesConfigData provider) {
		// The provider is initialized before registration, so lookups never reach it
		// uninitialized.
		provider.initialize();
		HandlerRegistry.getInstance().register("ConfigurationManagerProviders", provider);
	}

	@IdRes
	public <T> int getResourceId(String key, Class<T> clazz) {
		Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
		Resources resources = context.getResources();
		// Array value types are looked up among array resources, everything else among string
		// resources.
		String defType = !clazz.isArray() ? "string" : "array";
		String pkg = context.getPackageName();

		@IdRes int resourceId;
		// A zero id means the resource was not found by name, so the reflective lookup is tried.
		if ((resourceId = resources.getIdentifier(key, defType, pkg)) != 0) {
			return resourceId;
		}

		// fall back to looking the field up on the R class by reflection
		return findResourceIdByName(key, defType, pkg);
	}

	/**
	 * Gets a value from all the registered providers.
	 *
	 * @param key   resource or provider key
	 * @param clazz configuration value's class
	 * @param <T>   configuration value's type
	 * @return configuration value, or {@code null} if not found
	 */
	public final <T> T getValueFromProviders(String key, Class<T> clazz) {
		if (key == null) {
			return null;
		}

		// Providers are asked in registry order. The first non-null value wins, and a provider
		// that throws is logged and skipped.
		for (ProvidesConfigData provider : HandlerRegistry.getInstance().<ProvidesConfigData>getHandlers("ConfigurationManagerProviders")) {
			try {
				Object rawValue = provider.get(key);
				if (rawValue != null) {
					return TypeConverter.convert(rawValue, clazz);
				}
			} catch (Exception ex) {
				logger.error("Getting value from configuration provider failed [provider: %s, key: %s]", ex,
						provider.getClass().getSimpleName(), key);
			}
		}

		return null;
	}

	/**
	 * Gets a value from all the registered configuration providers or in order from the set of default providers,
	 * before returning the default value.
	 *
	 * @param key          resource or provider key
	 * @param clazz        configuration value's class
	 * @param defaultValue configuration value's default value
	 * @param <T>          configuration value's type
	 * @return configuration value, or the default value if no value is found
	 */
	public <T> T getValue(String key, Class<T> clazz, T defaultValue) {
		// A provider value takes precedence over app resources. The default is used only when
		// neither yields a value.
		T value = getValueFromProviders(key, clazz);
		if (value != null) {
			return value;
		}

		Context context = (Context) ServiceLocator2.getInstance().get("AppContext");
		Resources resources = context.getResources();
		int resourceId = getResourceId(key, clazz);
		if (resourceId == 0) {
			return defaultValue;
		}

		if (clazz.isArray()) {
			value = getArrayResource(resources, resourceId, clazz);
		} else {
			value = getResourceValue(resources, resourceId, clazz);
		}

		return value != null ? value : defaultValue;
	}

	public final <T> T getResourceValue(Resources resources, @IdRes int id, Class<T> clazz) {
		TypedValue typedValue = new TypedValue();
		// Passing true resolves resource references before the value is coerced to a string.
		resources.getValue(id, typedValue, true);
		String stringValue = typedValue.coerceToString().toString();
		return TypeConverter.convert(stringValue, clazz);
	}

	@IdRes
	public final int findResourceIdByName(String key, String defType, String pkg) {
		final Class<?> clazz = ServiceLocator.getInstance().findClass("AppR");
		// Uses the R class registered through setRClass if there is one; otherwise it builds the
		// name from the package, which fails when the package differs from the R class package.
		String clazzName = (clazz != null) ? String.format("%s$%s", clazz.getName(), defType) :
				String.format("%s.R$%s", pkg, defType);
		Class<?> innerClazz;
		try {
			innerClazz = Class.forName(clazzName);
		} catch (ClassNotFoundException ex) {
			// The warning is logged once per instance, while every failed lookup still returns 0.
			if (!rWarningLogged) {
				rWarningLogged = true;

				logger.warn("Class not found: `%s`... This could be due to changing the ApplicationId during build time. Please set a reference " +
						"using `ConfigurationManager.setR(R.class)` and update Proguard if necessary:\n" +
						"-keep public class com.example.app.R$string { <fields>; }\n" +
						"-keep public class com.example.app.R$array { <fields>; }", clazzName);
			}
			return 0;
		}
		for (Field field : innerClazz.getFields()) {
			// Field names are matched case-insensitively and the first match wins. Zero means not
			// found.
			if (key.equalsIgnoreCase(field.getName())) {
				try {
					return field.getInt(innerClazz);
				} catch (IllegalAccessException ignored) {
					return 0;
				}
			}
		}

		return 0;
	}
}

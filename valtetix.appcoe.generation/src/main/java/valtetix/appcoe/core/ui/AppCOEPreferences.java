package valtetix.appcoe.core.ui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

import valtetix.appcoe.core.util.AppCOEException;

/**
 * The AppCOE settings of one project, kept in the project itself
 * (<code>.settings/valtetix.appcoe.core.prefs</code>), so they survive a restart of the IDE. All
 * instances on the same project share one preference node: a value stored through one is seen at
 * once by every other, on any thread. A key with no stored value reads as its default from
 * <code>defaults.properties</code> beside this class, or null when it has none. Booleans are
 * "OS_TRUE" and "OS_FALSE".
 */
public class AppCOEPreferences {

	/**
	 * A #define of cross_os_usr.h that UsrHUpdater rewrites from the setting of the same name.
	 */
	public static class Setting {
		public final String define;

		Setting(String define) {
			this.define = define;
		}
	}

	/**
	 * The defines UsrHUpdater rewrites. Indexes 8 to 22 are the product defines it enables from
	 * the products selected for a standalone library.
	 */
	public static final Setting[] settings_list = Settings(
			"OS_PROJECT_NAME", "OS_TARGET_NAME", "OS_KERNEL_VERSION", "OS_VXWORKS_KERNEL_VERSION",
			"OS_VXWORKS_TARGET", "OS_LINUX_TARGET", "OS_BUILD_FOR_SMP", "OS_KERNEL_MODE",
			// 8 to 22
			"INCLUDE_OS_POSIX", "INCLUDE_OS_NUCLEUS", "INCLUDE_OS_THREADX", "INCLUDE_OS_VXWORKS",
			"INCLUDE_OS_PSOS", "INCLUDE_OS_PSOS_CLASSIC", "INCLUDE_OS_UITRON", "INCLUDE_OS_WINDOWS",
			"INCLUDE_OS_FREERTOS", "INCLUDE_OS_UCOS", "INCLUDE_OS_VRTX", "INCLUDE_OS_QNX",
			"INCLUDE_OS_RTLINUX", "INCLUDE_OS_FILE", "INCLUDE_OS_BSD",
			"INCLUDE_OS_ABSTRACTOR", "INCLUDE_OS_NUCLEUS_NET", "OS_PROTECTION_USE_MUTEX_LOCK",
			"OS_PROFILER", "OS_ENABLE_BASE_PROFILING", "OS_ENABLE_POSIX_PROFILING",
			"OS_ENABLE_UITRON_PROFILING", "OS_ENABLE_WINDOWS_PROFILING", "OS_ENABLE_VXWORKS_PROFILING",
			"OS_ENABLE_PSOS_PROFILING", "OS_ENABLE_THREADX_PROFILING", "OS_ENABLE_UCOS_PROFILING",
			"OS_ENABLE_FREERTOS_PROFILING", "OS_ENABLE_VRTX_PROFILING", "OS_ENABLE_QNX_PROFILING",
			"OS_ENABLE_RTLINUX_PROFILING", "OS_ENABLE_NUCLEUS_PROFILING",
			"OS_ENABLE_APPLICATION_FUNC_PROFILING", "OS_USER_DATA", "PROFILER_TASK_PRIORITY",
			"PROFILER_DATAFILE_PATH", "NUM_OF_MSG_TO_HOLD_IN_MEMORY", "NUM_OF_PROFILER_MSG",
			"OS_TOTAL_SYSTEM_TASKS", "OS_TIME_RESOLUTION", "OS_DEFAULT_TSLICE", "INCLUDE_OS_TASK_POOLING",
			"OS_TASKPOOL_TIMESLICE", "OS_TASKPOOL_TIMEOUT", "INCLUDE_OS_PROCESS",
			"OS_TOTAL_SYSTEM_PROCESSES", "OS_MIN_PROCESS_POOL_SIZE", "OS_MAX_PROCESS_POOL_SIZE",
			"OS_ROOT_PROCESS_STACK_SIZE", "OS_ROOT_PROCESS_HEAP_SIZE", "OS_ROOT_PROCESS_PRIORITY",
			"OS_ROOT_PROCESS_PREEMPTION", "OS_TOTAL_SYSTEM_DM_POOLS", "OS_TOTAL_SYSTEM_PM_POOLS",
			"OS_TOTAL_SYSTEM_TM_POOLS", "OS_TOTAL_SYSTEM_TSM_POOLS", "OS_MIN_MEM_FROM_POOL",
			"OS_USER_SHARED_REGION1_SIZE", "OS_USE_EXTERNAL_MALLOC", "os_malloc_external",
			"os_free_external", "OS_TOTAL_SYSTEM_PIPES", "OS_TOTAL_SYSTEM_QUEUES",
			"OS_TOTAL_SYSTEM_MUTEXES", "OS_TOTAL_SYSTEM_SEMAPHORES", "OS_TOTAL_SYSTEM_EV_GROUPS",
			"OS_TOTAL_SYSTEM_TIMERS", "OS_TOTAL_SYSTEM_PROTECT_STRUCTS", "OS_TOTAL_SYSTEM_HANDLES",
			"OS_DEBUG_INFO", "OS_ERROR_CHECKING", "OS_IGNORE_FATAL_ERROR", "OS_STD_OUTPUT",
			"MAP_OS_ANSI_IO", "MAP_OS_ANSI_FMT_IO", "NUM_DRIVERS", "NUM_FILES", "MAX_FILENAME_LENGTH",
			"EMAXPATH", "OS_INT_SYS_NAME_PREFIX", "OS_INT_NAME_PADDING", "PSOS_REG_SIZE",
			"UCOS_REG_SIZE", "UCOS_TCS_SIZE");

	/**
	 * Also names the settings file: .settings/valtetix.appcoe.core.prefs.
	 */
	private static final String QUALIFIER = "valtetix.appcoe.core";
	/**
	 * Read once, when the class is loaded; every instance uses the same defaults.
	 */
	private static final Properties defaults = LoadDefaults();

	private final IEclipsePreferences node;

	public AppCOEPreferences(IProject project) {
		// ProjectScope returns the one shared node per project and qualifier, which is why all
		// instances see each other's values.
		node = new ProjectScope(project).getNode(QUALIFIER);
	}

	/**
	 * @return the stored value, else the default, else null
	 */
	public String getSetting(String key) {
		// The default is only the fallback: a stored value wins, even an empty one.
		return node.get(key, defaults.getProperty(key));
	}

	public String getSetting(Setting setting) {
		return getSetting(setting.define);
	}

	public void setSetting(String key, String value) {
		node.put(key, value);
		// Written to the project file at every set, so nothing waits for a later store.
		Flush();
	}

	/**
	 * @throws AppCOEException when the setting is neither "OS_TRUE" nor "OS_FALSE", missing
	 *         included
	 */
	public boolean getBooleanSetting(String key) throws AppCOEException {
		String value = getSetting(key);
		if ("OS_TRUE".equals(value))
			return true;
		if ("OS_FALSE".equals(value))
			return false;
		// A missing setting reads as null and lands here too.
		throw new AppCOEException(new IllegalStateException("Setting " + key + " is neither OS_TRUE nor OS_FALSE: " + value));
	}

	/**
	 * Stores every control under composite, at any depth, that carries data "macro", under that
	 * name: a combo's text, a check or radio button as "OS_TRUE" or "OS_FALSE", a text's text, a
	 * list's items joined by File.pathSeparator.
	 */
	public void storePreferences(Composite composite) {
		Store(composite);
		Flush();
	}

	/**
	 * Fills every control under composite that carries data "macro" from its setting, the way
	 * storePreferences stores it. args[0] (a Boolean) asks for the defaults instead of the stored
	 * values. A control whose setting has no value is left as it is. The values are all read before
	 * any control is filled: filling fires the pages' listeners, and some store the page again.
	 */
	public void getPreferences(Composite composite, Object... args) {
		// Keys not set below fall back to the defaults.
		Properties values = new Properties(defaults);
		try {
			// args[0] must be present and a Boolean. True skips the stored keys, so only the
			// defaults remain.
			if (!(Boolean) args[0])
				for (String key : node.keys())
					values.setProperty(key, node.get(key, null));
		} catch (BackingStoreException e) {
			new AppCOEException(e);
		}
		// Every value is read before the first control is filled; a listener storing the page
		// meanwhile cannot change what gets loaded.
		Load(composite, values);
	}

	private void Store(Composite composite) {
		for (Control c : composite.getChildren()) {
			// A control carrying "macro" is stored as one value and never descended into, even
			// when it is a Composite.
			String key = (String) c.getData("macro");
			if (key == null) {
				if (c instanceof Composite)
					Store((Composite) c);
			} else if (c instanceof Combo)
				node.put(key, ((Combo) c).getText());
			else if (c instanceof Button)
				node.put(key, ((Button) c).getSelection() ? "OS_TRUE" : "OS_FALSE");
			else if (c instanceof Text)
				node.put(key, ((Text) c).getText());
			else if (c instanceof List)
				node.put(key, String.join(File.pathSeparator, ((List) c).getItems()));
		}
	}

	private void Load(Composite composite, Properties values) {
		for (Control c : composite.getChildren()) {
			String key = (String) c.getData("macro");
			if (key == null) {
				if (c instanceof Composite)
					Load((Composite) c, values);
				continue;
			}
			String value = values.getProperty(key);
			if (value == null)
				continue;
			if (c instanceof Combo)
				((Combo) c).select(((Combo) c).indexOf(value));
			else if (c instanceof Button)
				((Button) c).setSelection("OS_TRUE".equals(value));
			else if (c instanceof Text)
				((Text) c).setText(value);
			else if (c instanceof List) {
				List list = (List) c;
				list.removeAll();
				// Empty pieces are dropped: "a::b" loads as a and b, and an empty value leaves the
				// list empty.
				for (String item : value.split(File.pathSeparator))
					if (!item.isEmpty())
						list.add(item);
			}
		}
	}

	private void Flush() {
		try {
			node.flush();
		} catch (BackingStoreException e) {
			new AppCOEException(e);
		}
	}

	private static Setting[] Settings(String... defines) {
		Setting[] settings = new Setting[defines.length];
		// Order kept: settings_list[i] is the i-th name given, which the indexes 8 to 22 rely on.
		for (int i = 0; i < defines.length; i++)
			settings[i] = new Setting(defines[i]);
		return settings;
	}

	private static Properties LoadDefaults() {
		Properties properties = new Properties();
		// Looked up beside this class, in its package.
		try (InputStream in = AppCOEPreferences.class.getResourceAsStream("defaults.properties")) {
			properties.load(in);
		} catch (IOException e) {
			new AppCOEException(e);
		}
		return properties;
	}
}

/*
 * Stand-in for CDT's plug-in class org.eclipse.cdt.core.CCorePlugin. The served CDT jar keeps only its
 * logging statics (and keeps that class to itself); this one holds the members the product calls, handing
 * over to the served classes where they work without the plug-in.
 */
package org.eclipse.cdt.core;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariableManager;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.host.StandIn;
import org.eclipse.cdt.internal.core.cdtvariables.CdtMacroSupplier;
import org.eclipse.cdt.internal.core.cdtvariables.ICoreVariableContextInfo;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.ICdtVariableSupplier;
import org.eclipse.cdt.utils.cdtvariables.IVariableContextInfo;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

public class CCorePlugin {
	/**
	 * Made when the class loads, so getDefault never gives null here; CDT's plug-in object is set
	 * only when the platform creates the plug-in.
	 */
	private static final CCorePlugin fgCPlugin = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return fgCPlugin;
	}

	/**
	 * The build macros, as far as the product asks them: a value resolved against a configuration's own
	 * macros (${ProjName}, ${ConfigName}, ${ProjDirPath}...), by the served resolver. (CDT's other macro
	 * sources, the environment and user-defined macros, need parts of CDT that are not served.)
	 */
	public static ICdtVariableManager getCdtVariableManager() {
		return StandIn.of(ICdtVariableManager.class, new Object() {
			public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter,
					final ICConfigurationDescription cfg) throws CdtVariableException {
				ICoreVariableContextInfo configuration = new ICoreVariableContextInfo() {
					public ICdtVariableSupplier[] getSuppliers() {
						return new ICdtVariableSupplier[] { CdtMacroSupplier.getInstance() };
					}

					public IVariableContextInfo getNext() {
						return null;
					}

					public int getContextType() {
						return CONTEXT_CONFIGURATION;
					}

					public Object getContextData() {
						return cfg;
					}
				};
				return CdtVariableResolver.resolveToString(value,
						new SupplierBasedCdtVariableSubstitutor(configuration, nonexistentMacrosValue, listDelimiter));
			}
		});
	}

	/**
	 * The indexer, as far as the product asks it: a project is indexed unless the indexer chosen for it
	 * (in the project's settings, else the workspace's, else CDT's default, the fast indexer) is the null
	 * indexer.
	 */
	public static IIndexManager getIndexManager() {
		return StandIn.of(IIndexManager.class, new Object() {
			public boolean isProjectIndexed(ICProject project) {
				Preferences[] scopes = { new ProjectScope(project.getProject()).getNode("org.eclipse.cdt.core").node("indexer"),
						InstanceScope.INSTANCE.getNode("org.eclipse.cdt.core").node("indexer") };
				return !IIndexManager.ID_NO_INDEXER.equals(Platform.getPreferencesService().get("indexerId",
						IIndexManager.ID_FAST_INDEXER, scopes));
			}
		});
	}
}

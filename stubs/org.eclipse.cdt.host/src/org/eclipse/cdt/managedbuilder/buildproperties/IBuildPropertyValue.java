/*
 * Stand-in for CDT managed build's org.eclipse.cdt.managedbuilder.buildproperties.IBuildPropertyValue:
 * the member the product calls.
 */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildPropertyValue {
	/**
	 * The value's id, e.g. "org.eclipse.cdt.build.core.buildArtefactType.sharedLib".
	 */
	String getId();
}

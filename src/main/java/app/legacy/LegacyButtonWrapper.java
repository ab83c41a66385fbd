/*
 * Deprecated empty subclass of BaseComponent that adds no members.
 */
package app.legacy;

import app.component.BaseComponent;

@Deprecated
public final class LegacyButtonWrapper extends BaseComponent {
}

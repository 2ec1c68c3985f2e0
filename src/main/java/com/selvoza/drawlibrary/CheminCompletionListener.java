package com.selvoza.drawlibrary;

/**
 * Receives the events of a NombreView while its path is traced.
 */
public interface CheminCompletionListener {

	void onCheminCompleted();

	void onCurtainClosed();

	void onHelpSeeked(boolean firstLevel);
}

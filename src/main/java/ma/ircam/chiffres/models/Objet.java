/*
 * Describes a game object: its name, grammatical gender, image list, audio paths and how it reacts
 * to a tap. The game views read its images by position, taking the first, the last, or index 1
 * onward.
 */
package ma.ircam.chiffres.models;

import android.graphics.drawable.Drawable;

import java.util.List;

public class Objet {
	private String nom;
	private String nomObjetAudioPath;
	private String interactionAudioPath;
	private TypeInteraction typeInteraction;
	private List<Drawable> listeImages;
	private String genre;

	public enum TypeInteraction
	{
		NORMALE, ANIMATION
	}

	public Objet(String nom, String genre, List<Drawable> listeImages, String nomObjetAudioPath, String interactionAudioPath, String typeInteraction) {
		super();
		this.nom = nom;
		this.genre = genre;
		this.listeImages = listeImages;
		this.nomObjetAudioPath = nomObjetAudioPath;
		this.interactionAudioPath = interactionAudioPath;
		// Any value other than "animation", compared without regard to case, becomes NORMALE.
		this.typeInteraction = typeInteraction.equalsIgnoreCase("animation") ? TypeInteraction.ANIMATION : TypeInteraction.NORMALE;
	}

	public String getNom() {
		return nom;
	}

	public List<Drawable> getListeImages() {
		return listeImages;
	}

	public String getNomObjetAudioPath(boolean singulier) {
		// The plural path replaces every "01" in the singular path with "02".
		return singulier ? nomObjetAudioPath : nomObjetAudioPath.replace("01","02");
	}

	public String getInteractionAudioPath()
	{
		return interactionAudioPath;
	}

	public Objet.TypeInteraction getTypeInteraction() {
		return typeInteraction;
	}

	public boolean isFeminin() {
		// Only the exact, case-sensitive value "feminin" counts as feminine.
		return genre.equals("feminin");
	}

}

/*
 * Holds a digit's value and its audio path, plus either layout limits for showing counted shapes
 * or its Tifinagh spelling, depending on which constructor is used. Fields that the chosen
 * constructor leaves unset stay 0 or null.
 */
package ma.ircam.chiffres.models;

public class Chiffre {

    private int chiffre;
    private String ecritureTifinagh;

    private int maxChiffre;
    private int maxNbrFormes;
    private String modeAffichage;

    private int nbrFormesParColonne;

    private String audioPath;


    public Chiffre(int chiffre, int nbrFormesParColonne, String audioPath,   int maxChiffre, int maxNbrFormes, String modeAffichage)
    {
        super();
        this.chiffre = chiffre;
        this.nbrFormesParColonne = nbrFormesParColonne;
        this.audioPath =audioPath;
        this.maxChiffre = maxChiffre;
        this.maxNbrFormes = maxNbrFormes;
        this.modeAffichage = modeAffichage;
    }

    public Chiffre(int chiffre, String ecritureTifinagh, String audioPath) {
        super();
        this.chiffre = chiffre;
        this.ecritureTifinagh = ecritureTifinagh;
        this.audioPath = audioPath;
    }

    public int getChiffre() {
        return chiffre;
    }

    public String getEcritureTifinagh() {
        return ecritureTifinagh;
    }

    public int getNbrFormesParColonne() {
        return nbrFormesParColonne;
    }

    /**
     * In feminine mode every "." in the path becomes "f.", so "trois.mp3" turns into "troisf.mp3".
     * Any other dot in the path is changed the same way, not only the one before the extension.
     */
    public String getAudioPath(boolean femininMode)
    {
            return femininMode ? audioPath.replace(".","f.") : audioPath;
    }

    public int getMaxChiffre() {
        return maxChiffre;
    }

    public int getMaxNbrFormes() {
        return maxNbrFormes;
    }

    public String getModeAffichage() {
        return modeAffichage;
    }
}

/*
 * Pairs an audio file name and verse id with a Reciter and a detail tag, and derives from them the
 * download URL, the local folder and the file name.
 */
package ir.drararia.SmartQuran2.model;

public class Playlist {

    private String audioName;
    private Reciter reciter;
    private String detail;
    private String suraye;
    public Playlist(String audioName, String suraye, Reciter reciter, String detail){
        this.audioName =audioName;
        this.reciter=reciter;
        this.detail=detail;
        this.suraye=suraye;
    }

    public Reciter getReciter() {
        return reciter;
    }

    public void setReciter(Reciter reciter) {
        this.reciter = reciter;
    }

    public String getSuraye() {
        return suraye;
    }

    public String getDetail() {
        return detail;
    }


    /**
     * Appends audioName and .mp3 to the reciter's CurrentUrl, but a detail of exactly SAJDE
     * replaces that with one fixed address; detail and reciter must both be non-null.
     */
    public String getUrl(){
        String ret=reciter.CurrentUrl + audioName + ".mp3";
        if (detail.equals("SAJDE"))
            ret="https://audio-host.example/data/sajde.mp3";
        return ret;
    }
    public String getSavePath(){
        String path="/SmartQuran/" + reciter.folder + "/";

        return path;
    }
    public String getFilename(){
        return audioName + ".mp3";
    }


}

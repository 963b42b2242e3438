/*
 * Only sets pageMode in the constructor, before onCreateView runs, so the inherited list, hint and
 * filter all use type 1.
 */
package ir.drararia.SmartQuran2.download;

/**
 * The tartil tab of DownloadActivity: the same list as DownloadTarjomeSoundFragment for the
 * reciters of type 1 (with the word-by-word ones that getRecitersList adds to it).
 */
public class DownloadTartilFragment extends DownloadTarjomeSoundFragment {
    public DownloadTartilFragment() {
        pageMode = 1;
    }
}

/*
 * Pairs an integer id with a path string. The class is package-private and has no methods.
 */
package ir.drararia.SmartQuran2.cls;

class SDCard {
    public int id;
    public String path;

}

// Stand-in for the colour picker library's listener, which no registry serves.
package yuku.ambilwarna;

public interface i {
    /** Called with the chosen colour when the user presses OK. */
    void a(int color);
}

/** Marker interface: nothing reads a member of it. */
public interface GameListener2 {}

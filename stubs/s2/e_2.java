package s2;

/** Stand-in for the consent SDK's form error. */
public class e_2 {
}

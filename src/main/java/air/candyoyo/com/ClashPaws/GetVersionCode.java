/*
 * Prints a fixed version string to standard output and exits.
 */
package air.candyoyo.com.ClashPaws;

public class GetVersionCode {
    public static void main(String[] args){
        System.out.println("2.5.4");
    }
}

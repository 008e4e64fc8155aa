// Stand-in for the Ogury Presage SDK's settings (SdkSettings), which the in-tree io.presage
// receivers read: a type only, holding nothing.
package unnamed;

public class SdkSettings {
}

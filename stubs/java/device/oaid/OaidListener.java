package device.oaid;

/**
 * Stand-in for the tracking SDK's OAID listener: told when the OAID is known.
 */
public interface OaidListener {
}

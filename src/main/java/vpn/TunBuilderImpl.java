/*
 * Adapts Android's VpnService.Builder to the tunnel-builder callbacks of OpenVPNClientThread. Most
 * callbacks log their arguments, apply them to this builder and return true. If an exception
 * occurs, they log it through logError and return false. Settings build up on this one instance
 * until tun_builder_establish, which picks a configure intent from the service's listeners,
 * creates the interface and hands back its raw descriptor, or -1 on failure. Excluded routes, the
 * remote address and teardown are only logged, and the session name argument is ignored in favour
 * of the app name.
 */
package vpn;

import android.app.PendingIntent;
import android.net.VpnService;
import android.util.Log;

import com.panda912.muddy.ObfuscatedString;
import com.tpv.plus.R;

import net.openvpn.openvpn.OpenVPNClientThread;

import romz.dev.vpn.service.OpenVPNService;

public final class TunBuilderImpl extends VpnService.Builder implements OpenVPNClientThread.TunBuilder {
    /**
     * Supplies the event listeners searched for a configure intent and the string resource used as
     * the session name.
     */
    public final OpenVPNService service;

    public TunBuilderImpl(OpenVPNService openVPNService) {
        // VpnService.Builder is an inner class of VpnService
        openVPNService.super();
        this.service = openVPNService;
    }

    /**
     * Shared by every callback. It writes the failing step and the exception's toString as one
     * debug line, and each caller then returns its own failure value.
     */
    public static void logError(String step, Exception e) {
        Object[] args = {step, e.toString()};
        Log.d(new ObfuscatedString(new long[]{3468660098704085519L, -770826431480900454L, -580874324777310608L}).toString(), String.format(new ObfuscatedString(new long[]{-3447723918132398923L, 8506529241110796363L, -6912948682291502424L, -2817593814468231461L}).toString(), args));
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_add_address(String address, int prefixLength, String gateway, boolean ipv6, boolean net30) {
        try {
            String tag = new ObfuscatedString(new long[]{-5474078227511533551L, 810108504112743143L, 8568185996568604739L}).toString();
            Object[] args = {address, Integer.valueOf(prefixLength), gateway, Boolean.valueOf(ipv6), Boolean.valueOf(net30)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{-490073469454284399L, 480543365008793438L, -7646104318935819821L, -8017099113886803747L, -7514643261468363426L, 1801317199933110669L, -7779516025874190583L}).toString(), args));
            // Only the address and prefix length reach the builder; gateway, ipv6 and net30 are
            // only logged. Invalid input makes addAddress throw, which turns into false.
            addAddress(address, prefixLength);
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{-1524024001273918183L, -3623543383713948625L, 1786612603563083946L, 6892639194469767122L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_add_dns_server(String address, boolean ipv6) {
        try {
            String tag = new ObfuscatedString(new long[]{8738905674315384604L, 7244244787896446491L, -4531551484512419216L}).toString();
            Object[] args = {address, Boolean.valueOf(ipv6)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{8490837126180713338L, -6388576865369750995L, 4480868624043945225L, -2084206995319581840L, 6690689999043600260L, 2028815737733682310L}).toString(), args));
            // The ipv6 flag is only logged; addDnsServer works out the address family from the
            // address string itself.
            addDnsServer(address);
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{-250402761353647628L, 8414974811757361228L, 5268858002701107181L, -7165643868234594452L, 4999100609107668310L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_add_route(String address, int prefixLength, boolean ipv6) {
        try {
            String tag = new ObfuscatedString(new long[]{5704424553771784001L, 8318072487538268364L, -7014268634982840499L}).toString();
            Object[] args = {address, Integer.valueOf(prefixLength), Boolean.valueOf(ipv6)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{-6224913876377683137L, -5651841033793266614L, -3844144965717725237L, -8631794993328747472L, -5874884027059367827L}).toString(), args));
            // The prefix length sets the route's size. For example, an IPv4 prefix of 24 leaves 8
            // host bits and covers 2^8 = 256 addresses.
            addRoute(address, prefixLength);
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{7138467496706095434L, 7646573580685919234L, -242222883519327540L, -8343596133685429486L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_add_search_domain(String domain) {
        try {
            String tag = new ObfuscatedString(new long[]{-4446873527779321656L, -3579208325160007461L, -1379214986545669671L}).toString();
            Object[] args = {domain};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{-569281186856280470L, -3922359957474475319L, -4378874008619466943L, 6785878119306029050L, 7123652291389272666L}).toString(), args));
            // Each call adds one more domain to the builder's search list.
            addSearchDomain(domain);
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{-4265500910363949413L, 1336575780155705195L, -6006504547947130800L, -8326704670786412965L, 8842171383814132032L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final int tun_builder_establish() {
        try {
            Log.d(new ObfuscatedString(new long[]{-4256463394921120241L, 6615742122079509875L, 2105055942247185286L}).toString(), new ObfuscatedString(new long[]{7910676585999857476L, 8048879682484833476L, 189344483665665425L, -1350437137152477174L}).toString());
            // Stays null when no listener supplies an intent, and the builder's configure intent
            // is then left unset.
            PendingIntent pendingIntent = null;
            // first listener that supplies a configure intent wins
            for (VpnEventListener listener : this.service.eventListeners) {
                PendingIntent configureIntent = listener.get_configure_intent(0);
                if (configureIntent != null) {
                    pendingIntent = configureIntent;
                    break;
                }
            }
            if (pendingIntent != null) {
                setConfigureIntent(pendingIntent);
            }
            // establish returns null when the service is not prepared for VPN use. detachFd then
            // throws and is caught, giving -1. detachFd hands ownership of the descriptor to the
            // caller, so the wrapper will not close it.
            return establish().detachFd();
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{9100756217294884579L, 5592778639503726220L, 3180939425658367978L, -6575836470791619440L}).toString(), e);
            // -1 is never a valid descriptor, so it marks failure to the caller.
            return -1;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_exclude_route(String address, int prefixLength, boolean ipv6) {
        try {
            String tag = new ObfuscatedString(new long[]{4729407068222862927L, 4989122616018556442L, -2322373826410338395L}).toString();
            Object[] args = {address, Integer.valueOf(prefixLength), Boolean.valueOf(ipv6)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{4334006431202624300L, -4438633004885535365L, -5784905450235392551L, -452977104376439843L, 4276871274806753632L, -321420487804746631L, 8540690042176230110L, 5843751408313835018L}).toString(), args));
            // Nothing is excluded from routing; the call returns true so the caller carries on.
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{3989611158771012746L, -8102100511979623959L, 5256736359794359511L, 251256877302302194L, 4496286790478144532L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_reroute_gw(boolean ipv4, boolean ipv6, long flags) {
        try {
            String tag = new ObfuscatedString(new long[]{5045296643377210993L, 4287065568586264318L, -8332382495501411494L}).toString();
            Object[] args = {Boolean.valueOf(ipv4), Boolean.valueOf(ipv6), Long.valueOf(flags)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{4934849119039402155L, 8845642816595193929L, -6698351117560133792L, 8222872793982611347L, -2456928873310482250L, 1499568800333194868L, 5850525699503618237L}).toString(), args));
            // If bit 65536 (0x10000) of the flags is set, no default routes are added, whatever ipv4
            // and ipv6 say.
            if ((flags & 65536) != 0) {
                return true;
            }
            // ipv4 and ipv6 each add one route with prefix length 0, covering the whole address range
            // of the matching fixed address.
            if (ipv4) {
                addRoute(new ObfuscatedString(new long[]{1662925619326777257L, 3654776779314108205L}).toString(), 0);
            }
            if (ipv6) {
                addRoute(new ObfuscatedString(new long[]{-6735250813630883408L, -7683518093792457070L}).toString(), 0);
            }
            // True is returned even when neither ipv4 nor ipv6 is set, in which case no route was
            // added.
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{-8118212093924712852L, -8217038662243258073L, -443628349624139525L, 5230564035168036644L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_set_mtu(int mtu) {
        try {
            String tag = new ObfuscatedString(new long[]{1409363562568632459L, 7672408765488765057L, 2943279107335060294L}).toString();
            Object[] args = {Integer.valueOf(mtu)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{149859910538541328L, -7677000511069326047L, -7104192371507313814L, -8203726760373396664L}).toString(), args));
            // setMtu rejects values below its minimum with an exception, which becomes false; for
            // example, an MTU of 0 fails.
            setMtu(mtu);
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{-7165683161673759597L, -7223777623714922288L, -1762529773516760976L, 3558072793930462191L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_set_remote_address(String address, boolean ipv6) {
        try {
            String tag = new ObfuscatedString(new long[]{-2341144282609844620L, -6967741633258150420L, 8652940413829078151L}).toString();
            Object[] args = {address, Boolean.valueOf(ipv6)};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{8841144611478807732L, 5135845477495715532L, 1980276952255442164L, -2693164750977627503L, -4243426282965286685L, -6230668979352659997L}).toString(), args));
            // The remote address is logged but never applied to the builder.
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{4160308297204092644L, -4376680735969605632L, -352571556817745053L, -6857248136280414192L, 7442985335669568183L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final boolean tun_builder_set_session_name(String name) {
        try {
            String tag = new ObfuscatedString(new long[]{-5842024134698977562L, 6414185219065581097L, -90097981862966899L}).toString();
            Object[] args = {name};
            Log.d(tag, String.format(new ObfuscatedString(new long[]{188937874028079838L, 6149638836139657413L, 6533296884399963959L, -934072338319213342L, 7217433492706589964L}).toString(), args));
            // The name argument is only logged. The session label is always the app string
            // resource, whatever name the caller passes.
            setSession(this.service.getString(R.string.app));
            return true;
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{4976355363602216218L, 1397480636864383616L, 4930094429928883117L, -6683026099110786417L, 4955313809584034319L}).toString(), e);
            return false;
        }
    }

    @Override // net.openvpn.openvpn.OpenVPNClientThread.TunBuilder
    public final void tun_builder_teardown(boolean disconnect) {
        try {
            String tag = new ObfuscatedString(new long[]{-4772403025193621493L, -3668792089678296272L, -5171416364262468137L}).toString();
            Object[] args = {Boolean.valueOf(disconnect)};
            // Teardown only logs the disconnect flag. It closes nothing here and, being void,
            // reports failure only through logError.
            Log.d(tag, String.format(new ObfuscatedString(new long[]{7191047035266308100L, -185024646448867277L, 5386428542243194530L, -4039515513931004828L, 1273728850194573173L}).toString(), args));
        } catch (Exception e) {
            logError(new ObfuscatedString(new long[]{7157479288943838811L, 1471913813988419125L, 4336287547910224293L, 5211908195587998236L}).toString(), e);
        }
    }
}

package diet.api.util;

import diet.api.data.DietArgConvertor;
import diet.api.data.DietConvertor;
import diet.api.data.DietData;
import diet.api.sed.DietEval;
import diet.api.sed.DietPerfmetric;
import diet.api.sed.DietSolve;
import diet.corba.corba_agg_priority_t;
import diet.corba.corba_aggregator_desc_t;
import diet.corba.corba_pb_desc_t;
import diet.corba.corba_profile_desc_t;
import diet.corba.corba_profile_t;

import java.util.Vector;

/**
 * This table will contain all the service that an agent or a server propose.
 */
public class ServiceTable {
    /** All the profiles of each service */
    private Vector<corba_profile_desc_t> myProfiles;
    /** All the solve function */
    private Vector<DietSolve> mySolvers;
    /** evaluation function */
    private Vector<DietEval> eval_functions;
    /** argument converor */
    private Vector<DietConvertor> convertors;
    /** Performance metrics */
    private Vector<DietPerfmetric> perfmetrics;
    /** the number of service in the table */
    private int nb_s;
    /** maximum number of allowed services */
    private int max_nb_s;
    /** size of the step when changing max_nb_s */
    private int max_nb_s_step;
    /** maximum number of allowed children */
    private int max_nb_children;
    /** matching children */
    private Vector<MatchingChildren> matching_children;

    public static final int DIET_AGG_DEFAULT = 0;
    public static final int DIET_AGG_PRIORITY = 1;
    public static final int MAX_NB_CHILDREN = 10;
    public static final int MAX_NB_SERVICES = 20;

    protected class MatchingChildren {
        private int nb_children;

        private int[] children;

        /**
         * @return the number of children
         */
        public int getNbChildren() {
            return nb_children;
        }

        public void setNbChildren(int nb) {
            nb_children = nb;
        }
    }

    /**
     * With no arguments the table is built in child mode, with room for 10 children per service.
     */
    public ServiceTable() {
        this(MAX_NB_SERVICES, MAX_NB_CHILDREN);
    }

    /**
     * Passing 0 children puts the table in solver mode.
     */
    public ServiceTable(int max_nb_services) {
        this(max_nb_services, 0);
    }

    public ServiceTable(int max_nb_services, int max_nb_children) {
        serviceTableInit(max_nb_services, max_nb_children);
    }

    /** Initialize service table */
    @SuppressWarnings("unchecked")
	private int serviceTableInit(int max_nb_services, int max_nb_children) {
        nb_s = 0;
        // A size of zero or less falls back to MAX_NB_SERVICES, and the first size also becomes
        // the growth step.
        max_nb_s = (max_nb_services <= 0) ? MAX_NB_SERVICES : max_nb_services;
        max_nb_s_step = max_nb_s;
        // A negative child count is treated as 0, which selects solver mode.
        this.max_nb_children = (max_nb_children < 0) ? 0 : max_nb_children;

        myProfiles = new Vector<diet.corba.corba_profile_desc_t>();
        mySolvers = null;
        eval_functions = new Vector<diet.api.sed.DietEval>();
        convertors = null;
        perfmetrics = new Vector<diet.api.sed.DietPerfmetric>();

        /* Alloc each profile */
        myProfiles.setSize(max_nb_s);
        // setSize comes first because Vector.set only works on indices below the current size.
        for (int ix = 0; ix < max_nb_s; ix++) {
            myProfiles.set(ix, new corba_profile_desc_t());
        }

        System.out.println("max_nb_children = " + max_nb_children);

        // The mode is fixed here: with children allowed, the table records child indices and has
        // no solvers. Otherwise it holds solvers, evaluators, convertors and metrics, and
        // matching_children stays null. Later methods tell the modes apart by which of these is
        // null.
        if (max_nb_children > 0) {
            System.out.println("exec this.mySolvers      = null");
            mySolvers = null;
            eval_functions = null;
            convertors = null;
            perfmetrics = null;
            // The capacity argument does not create elements, so the entries are appended with
            // add.
            matching_children = new Vector<MatchingChildren>(max_nb_s);
            for (int i = 0; i < max_nb_s; i++) {
                myProfiles.get(i).param_desc = null;
                matching_children.add(new MatchingChildren());
                matching_children.get(i).nb_children = 0;
                matching_children.get(i).children = new int[max_nb_children];
            }
        } else {
            // Each parallel vector is sized to max_nb_s so that index ref means the same service
            // in all of them.
            mySolvers = new Vector<DietSolve>(max_nb_s);
            mySolvers.setSize(max_nb_s);

            eval_functions = new Vector<DietEval>(max_nb_s);
            eval_functions.setSize(max_nb_s);

            convertors = new Vector<DietConvertor>(max_nb_s);
            convertors.setSize(max_nb_s);
            for (int ix = 0; ix < max_nb_s; ix++) {
                convertors.set(ix, new DietConvertor());
            }

            perfmetrics = new Vector<DietPerfmetric>(max_nb_s);
            perfmetrics.setSize(max_nb_s);

            System.out.println("max_nb_s = " + max_nb_s);

            for (int i = 0; i < max_nb_s; i++) {
                myProfiles.get(i).param_desc = null;
                mySolvers.setElementAt(null, i);
                eval_functions.set(i, null);
                convertors.get(i).arg_convs = null;
                perfmetrics.set(i, null);
            }
            matching_children = null;
        }
        
        if (mySolvers == null) {
        	System.out.println("mySolvers == null");
        }

        return 0;
    }

    /** Does nothing. */
    public static void diet_service_table_init(int nb_srv) {
    }

    /**
     * Add a new service.
     * 
     * @param profile_desc
     *            a service profile description
     * @param child
     *            the references of a matching child
     * @return 0 on success, -1 if the child is already recorded for this service
     */
    protected int addService(corba_profile_desc_t profile_desc, int child) {

        int ref = -1;
        int nb_children;
        int i;
        int[] children;

        if (mySolvers != null) {
            Debug.srvtError("attempting to add a service with\n"
                    + "  child in a table initialized with solvers");
        }

        if ((ref = lookupService(profile_desc)) == -1) {
            /*
             * no such service : add (profile) and increment (nb_s)
             */
            if (nb_s != 0 && nb_s % max_nb_s == 0) {
                /* realloc */
                max_nb_s += max_nb_s_step;
                myProfiles.setSize(max_nb_s);
                // Both vectors must grow together, because the same index selects a profile and
                // its matching children.
                matching_children.setSize(max_nb_s);

                for (i = nb_s; i < max_nb_s; i++) {
                    myProfiles.set(i, new corba_profile_desc_t());
                    myProfiles.get(i).param_desc = null;

                    matching_children.set(i, new MatchingChildren());
                    matching_children.get(i).nb_children = 0;
                    matching_children.get(i).children = new int[max_nb_children];
                }
            }

            myProfiles.set(nb_s, profile_desc);
            // A new service starts with exactly one child, in a children array of max_nb_children
            // slots.
            matching_children.get(nb_s).children[matching_children.get(nb_s).nb_children++] = child;
            nb_s++;
        } else {
            corba_profile_desc_t storedProfile = myProfiles.get(ref);
            corba_aggregator_desc_t a1 = storedProfile.aggregator;
            corba_aggregator_desc_t a2 = profile_desc.aggregator;
            corba_agg_priority_t p1, p2;
            int pvIter;

            // The incoming profile must use the same aggregator type and priority list as the
            // stored one, because one stored profile serves every child under this index.
            if (a1.agg_specific.discriminator() != a2.agg_specific
                    .discriminator()) {
                Debug.error(": aggregator type mismatch\n", -2);
            }

            // Make sure we're not adding a child with an aggregator that doesn't match
            switch (a1.agg_specific.discriminator()) {
            case DIET_AGG_DEFAULT:
                /* nothing to do */
                break;
            case DIET_AGG_PRIORITY:
                p1 = a1.agg_specific.agg_priority();
                p2 = a2.agg_specific.agg_priority();
                if (p1.priorityList.length != p2.priorityList.length) {
                    Debug.error(": priority list length mismatch ("
                            + p1.priorityList.length + " != "
                            + p2.priorityList.length + ")\n",
                            -2);
                }
                for (pvIter = 0; pvIter < p1.priorityList.length; pvIter++) {
                    if (p1.priorityList[pvIter] != p2.priorityList[pvIter]) {
                        Debug.error(
                                ": priority list value mismatch, index "
                                        + pvIter + " ("
                                        + p1.priorityList[pvIter]
                                        + " != "
                                        + p2.priorityList[pvIter]
                                        + ")\n", -2);
                    }
                }
                break;
            default:
                Debug.error(": unexpected aggregator type ("
                        + a1.agg_specific.discriminator(), -2);
                break;
            }

            /*
             * the service is already known: check whether <child> is
             * already recorded in the list of this service matching
             * children, and add it otherwise.
             */
            nb_children = matching_children.get(ref).nb_children;
            children = matching_children.get(ref).children;
            // A child already listed for this service is not added twice, and the table is left
            // unchanged.
            for (i = 0; i < nb_children; i++) {
                if (children[i] == child) {
                    return -1;
                }
            }
            // The array grows only when it is full, by max_nb_children slots each time; with 10
            // slots, the 11th child gets an array of 20.
            if (nb_children % max_nb_children == 0) {
                /* realloc the childlist <- nb_children making room */
                int[] tmp_children = new int[nb_children];
                int ix;
                for (ix = 0; ix < nb_children; ix++) {
                    tmp_children[ix] = children[ix];
                }
                children = new int[(nb_children + max_nb_children)];
                for (ix = 0; ix < nb_children; ix++) {
                    children[ix] = tmp_children[ix];
                }

                matching_children.get(ref).children = children;
            }
            // children points to the grown array when a grow happened, so the new child is written
            // where the stored record can see it.
            children[nb_children] = child;
            matching_children.get(ref).nb_children++;
        }

        return 0;
    }

    /**
     * Does nothing.
     */
    public static void diet_print_service_table() {
    }

    /**
     * Add a new service.
     * 
     * @param profile_desc
     *            a service profile description
     * @param cvt
     *            a convertor for scalar profile arguments
     * @param solver
     *            a pointer on the service solve function
     * @param evalf
     *            a evaluation function
     * @param perfmetric_fn
     *            a performance metric function
     * @return 0 on success, -1 if the service already exists with the same solver
     */
    public int addService(corba_profile_desc_t profile_desc,
            DietConvertor cvt, DietSolve solver, DietEval evalf,
            DietPerfmetric perfmetric_fn) {
        int res = 0;
        int ref = -1;

        if (matching_children != null) {
            Debug
                    .srvtError("attempting to add a service with\n"
                            + "  solver in a table initialized with children");
        }

        if ((ref = lookupService(profile_desc)) == -1) {
            int i;
            /*
             * no such service : add (profile, convertor and solver) and
             * increment (nb_s)
             */
            if (nb_s == max_nb_s) {
                /* realloc */
                max_nb_s += max_nb_s_step;
                myProfiles.setSize(max_nb_s);
                mySolvers.setSize(max_nb_s);
                eval_functions.setSize(max_nb_s);
                convertors.setSize(max_nb_s);
                perfmetrics.setSize(max_nb_s);
                // Slot nb_s is left as it is because it is filled right after the loop.
                for (i = (nb_s + 1); i < max_nb_s; i++) {
                    myProfiles.set(i, new corba_profile_desc_t());
                    myProfiles.get(i).param_desc = null;
                    mySolvers.set(i, null);
                    eval_functions.set(i, null);
                    convertors.set(i, new DietConvertor());
                    convertors.get(i).arg_convs = null;
                    perfmetrics.set(i, null);
                }
            }

            myProfiles.set(nb_s, profile_desc); // Add pofile
            mySolvers.set(nb_s, solver); // Add solver
            eval_functions.set(nb_s, evalf);
            // The stored convertor is cvt itself, so the next lines give cvt a new arg_convs array
            // holding entries 0 through last_out; later entries are dropped.
            DietArgConvertor[] src_convs = cvt.arg_convs;
            convertors.set(nb_s, cvt);
            convertors.get(nb_s).path = cvt.path;
            convertors.get(nb_s).arg_convs = new DietArgConvertor[cvt.last_out + 1];

            for (i = 0; i <= cvt.last_out; i++) {
                convertors.get(nb_s).arg_convs[i] = src_convs[i];
            }

            perfmetrics.set(nb_s, perfmetric_fn);

            nb_s++;

        } else { /* service already exists */

            // An already known service keeps its first solver; the new one is not stored whether
            // or not it matches.
            if (solver.equals(mySolvers.get(ref))) {
                /* same solve function */
                return -1;
            } else {
                Debug
                        .srvtError("attempting to add 2 services with\n"
                                + "  same path and profile, but with different solvers");
            }
        }

        return res;
    }

    /**
     * Lookup a service description inside the service table.
     * 
     * @param profile
     *            a service description
     * @return the reference of the found service or -1 if not found
     */
    private int lookupService(corba_profile_desc_t profile) {
        // The first stored profile that matches wins, so the order in which services were added
        // decides ties.
        int i;
        for (i = 0; i < nb_s; i++) {
            if ((DietData.profile_desc_match(myProfiles.get(i), profile))) {
                break;
            }
        }
        if (i == nb_s) {
            return -1;
        } else {
            return (i);
        }
    }

    /**
     * Lookup a profile inside the service table.
     * 
     * @param sv_profile
     *            a pointer over the profile to find.
     * @return the reference of the found service or -1 if not found
     */
    public int lookupService(corba_pb_desc_t sv_profile) {
        int i;

        for (i = 0; i < nb_s; i++) {
            if (DietData.profile_match(myProfiles.get(i), sv_profile)) {
                break;
            }
        }
        if (i == nb_s) {
            return -1;
        } else {
            return (i);
        }
    }

    /**
     * @return the convertor of the service
     */
    public DietConvertor getConvertor(corba_profile_desc_t profile) {
        /* Find the service in the table */
        int ref = -1;

        // A service that is not found gives ref -1, which the range check in getConvertor(int)
        // reports again.
        if ((ref = lookupService(profile)) == -1) { // We get it from the table
            Debug
                    .internalError(
                            "ServiceTable.getConvertor: attempting to get convertor\n"
                                    + "  of a service that is not in table",
                            1);
        }

        return getConvertor(ref);
    }

    /**
     * @return the convertor of the service
     */
    public DietConvertor getConvertor(int ref) {
        // Convertors exist only in solver mode, and only indices below nb_s hold registered
        // services.
        if (mySolvers == null) {
            Debug
                    .internalError(
                            "ServiceTable.getConvertor: attempting to get a convertor\n"
                                    + "  in a table initialized with children",
                            1);
        }

        if (ref < 0 || ref >= nb_s) {
            Debug.internalError(
                    "ServiceTable.getConvertor: wrong service reference",
                    1);
        }

        return convertors.get(ref);
    }

    /**
     * Lookup a request inside the service table
     * 
     * @param path
     *            the path to find
     * @param pb
     *            the matching profile
     * @return the id in the service table or -1 if no matching service
     */
    public int lookupService(String path, corba_profile_t pb) {
        // This lookup matches a request by path and profile, while the private one matches profile
        // descriptions against each other.
        int i = 0;

        for (i = 0; i < nb_s; i++) {
            if (DietData.profile_match(myProfiles.get(i), path, pb)) {
                break;
            }
        }

        return ((i == nb_s) ? -1 : i);
    }

    /**
     * Display the service table.
     */
    public void printServiceTable() {
        int i, j;
        String path;

        System.out.println("\n--------------------------------------------------\n");
        System.out.println("Service Table (" + nb_s + " services)\n");
        System.out.println("--------------------------------------------------\n\n");

        for (i = 0; i < nb_s; i++) {
            path = myProfiles.get(i).path;
            System.out.print("- Service " + path);
            if (matching_children != null) {
                System.out.print(" offered by ");
                if (matching_children.get(i).nb_children == 0) {
                    System.out.print("no child");
                } else if (matching_children.get(i).nb_children == 1) {
                    System.out.print("child "
                            + matching_children.get(i).children[0]);
                } else {
                    // With three children this prints children[0], then ", " plus children[1],
                    // then " and " plus children[2]. With two, the loop is skipped and j stays 1.
                    System.out.println("children "
                            + matching_children.get(i).children[0]);
                    for (j = 1; j < matching_children.get(i).nb_children - 1; j++) {
                        System.out.println(", "
                                + matching_children.get(i).children[j]);
                    }
                    // After the loop j equals nb_children - 1, which is the index of the last
                    // child.
                    System.out.println(" and "
                            + matching_children.get(i).children[j]);
                }
            }
            /* print the profile */
            for (j = 0; j <= myProfiles.get(i).last_out; j++) {
                System.out.print("\n     ");
                if (j <= myProfiles.get(i).last_in) {
                    System.out.print("IN    ");
                } else if (j <= myProfiles.get(i).last_inout) {
                    System.out.print("INOUT ");
                } else {
                    System.out.print("OUT   ");
                }
                displayArgDesc(myProfiles.get(i).param_desc[j].type,
                        myProfiles.get(i).param_desc[j].base_type);
            }

            System.out.println("");
            /* print convertor info */
            if (matching_children == null) { /* presence of a solver, since no child */
                displayConvertor(convertors.get(i));
            }
        }
    }

    /**
     * Codes outside the listed ranges print nothing for that part. Any type other than 3, 4 or 5,
     * unknown ones included, is followed by " of " and a base type.
     */
    public void displayArgDesc(int type, int base_type) {

        switch (type) {
        case DietData.DIET_SCALAR:
            System.out.print("scalar");
            break;
        case DietData.DIET_VECTOR:
            System.out.print("vector");
            break;
        case DietData.DIET_MATRIX:
            System.out.print("matrix");
            break;
        case DietData.DIET_STRING:
            System.out.print("string");
            break;
        case DietData.DIET_PARAMSTRING:
            System.out.print("paramstring");
            break;
        case DietData.DIET_FILE:
            System.out.print("file");
            break;
        }

        /* strings, paramstrings and files have no base type */
        if (type != DietData.DIET_STRING
                && type != DietData.DIET_PARAMSTRING
                && type != DietData.DIET_FILE) {
            System.out.print(" of ");
            switch (base_type) {
            case DietData.DIET_CHAR:
                System.out.print("char");
                break;
            case DietData.DIET_SHORT:
                System.out.print("short");
                break;
            case DietData.DIET_INT:
                System.out.print("int");
                break;
            case DietData.DIET_LONGINT:
                System.out.print("long int");
                break;
            case DietData.DIET_FLOAT:
                System.out.print("float");
                break;
            case DietData.DIET_DOUBLE:
                System.out.print("double");
                break;
            case DietData.DIET_SCOMPLEX:
                System.out.print("float complex");
                break;
            case DietData.DIET_DCOMPLEX:
                System.out.print("double complex");
                break;
            }
        }
    }

    public void displayConvertor(DietConvertor cvt) {
        
    }

    /**
     * @return all the profiles stored in the table
     */
    public corba_profile_desc_t[] getProfiles() {
        // Only the first nb_s slots hold services; the array is new but it holds the stored
        // profile objects themselves.
        corba_profile_desc_t[] profiles = new corba_profile_desc_t[nb_s];

        for (int i = 0; i < nb_s; i++) {
            profiles[i] = myProfiles.get(i);
        }

        return profiles;
    }

    /**
     * @return the solver of a service
     */
    public DietSolve getSolver(int ref) {
        if (mySolvers == null) {
            Debug.internalError("ServiceTable.getSolve: attempting to get a solver\n"
                    + "  in a table initialized with children", 1);
        }

        // Indices at or above nb_s are slots that were allocated ahead of use and hold no
        // registered solver.
        if (ref < 0 || ref >= nb_s) {
            Debug.internalError("ServiceTable.getSolve: wrong service reference", 1);
        }
        return mySolvers.get(ref);
    }
}

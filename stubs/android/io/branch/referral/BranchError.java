// Stand-in for Branch's BranchError (service SDK not run here): why a Branch call failed; these stand-ins never fail.
package io.branch.referral;

public class BranchError {
}

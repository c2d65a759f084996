#!/usr/bin/perl
# Rewrites aapt2-only resource syntax found in modern AARs into what aapt v1 accepts.
# Usage: find <res dirs> -name '*.xml' | perl aar-res-fix.pl   (edits the exploded copies under target/ in
# place; file names on stdin so that only perl-base is needed)
#  - <macro name="m">value</macro> (aapt2 resource macros): dropped, every @macro/m inlined
#  - <id name="x"/>                                      -> <item type="id" name="x"/>
#  - <attr name="android:x" format="..."/> in a styleable -> <attr name="android:x"/>
#  - <dimen name="x">30%</dimen> (fraction)               -> <item name="x" type="dimen">30%</item>
#  - "@id/x" used before its "@+id/x" in a layout/xml file -> "@+id/x" (aapt2 allows forward refs)
use strict; use warnings;
chomp(my @files = <STDIN>);
sub slurp { open my $fh, '<', $_[0] or die "$_[0]: $!"; local $/; my $s = <$fh>; close $fh; $s }
my %macro;
for my $f (grep { m{/values[^/]*/[^/]+\.xml$} } @files) {
  my $s = slurp($f);
  while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
}
for (1..5) { for my $k (keys %macro) { $macro{$k} =~ s{\@macro/([\w.]+)}{$macro{$1} // "\@macro/$1"}ge } }
my $changed = 0;
for my $f (@files) {
  my $s = slurp($f); my $o = $s;
  $s =~ s{[ \t]*<macro\s+name="[^"]+"\s*>.*?</macro>\s*\n?}{}gs;
  $s =~ s{\@macro/([\w.]+)}{$macro{$1} // die "unknown macro $1 in $f\n"}ge;
  $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  $s =~ s{<dimen\s+name="([^"]+)"\s*>([-\d.]+%p?)</dimen>}{<item name="$1" type="dimen">$2</item>}g;
  $s =~ s{"\@id/}{"\@+id/}g unless $f =~ m{/values[^/]*/};
  $s =~ s{(<attr\b[^>]*>)}{my $t = $1; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge;
  next if $s eq $o;
  open my $w, '>', $f or die "$f: $!"; print $w $s; close $w; $changed++;
}
print "aar-res-fix: ", scalar(keys %macro), " macros inlined, $changed files rewritten\n";

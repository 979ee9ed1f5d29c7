<?xml version="1.0" encoding="UTF-8"?>
<!-- The jar job's download page: derivedReport.xml names the jar copied beside the page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/Report">
		<html>
			<head><title>Jar</title></head>
			<body>
				<h1>Jar</h1>
				<p>Download: <a href="{FileLocation}"><xsl:value-of select="FileLocation"/></a></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
